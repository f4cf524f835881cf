package com.telrivik.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into views. Picasso does the fetching and caching in the background.
 */
public class AssetsLoader {

    private Context mContext;

    private AssetsLoader(Context context) {
        mContext = context;
    }

    public static AssetsLoader getImageLoader(Context context) {
        return new AssetsLoader(context);
    }

    /**
     * An empty URL (an item without an image) leaves the view as it is.
     */
    public void DisplayImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(mContext).load(url).into(imageView);
    }
}
