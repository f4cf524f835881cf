package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * One page of a full-screen pager: a single image, fitted to the screen.
 */
public class FullScreenFragment extends Fragment {

    private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

    /**
     * The URL is kept in the arguments, so it survives the fragment being recreated.
     */
    public static FullScreenFragment create(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_URL, imageUrl);
        FullScreenFragment fragment = new FullScreenFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fullscreen, container, false);
        ImageView image = (ImageView) root.findViewById(R.id.image);
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(getArguments().getString(KEY_IMAGE_URL), image);
        return root;
    }
}
