/*
 * Feeds a ViewPager with one ImageView per image URL, gathered once in the constructor: the cover
 * URL first, then the gallery array's entries in order. Each page is a fresh ImageView that is
 * added to the container when shown and removed when the pager drops it.
 */
package com.telrivik.android.app.products.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrivik.android.utils.AssetsLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a product's images: the cover first, then each URL of the stored gallery, a JSON
 * array as the server sends it ("" when there is none).
 */
public class ProductGalleryImageAdapter extends PagerAdapter {
    private Context mCtx;
    private List<String> mUrls = new ArrayList<>();

    public ProductGalleryImageAdapter(Context ctx, String galleryJson, String coverUrl) {
        mCtx = ctx;
        // An empty cover URL is skipped, so with no cover and no gallery the pager gets zero
        // pages.
        if (!coverUrl.isEmpty()) {
            mUrls.add(coverUrl);
        }
        // Returning before parsing keeps the empty string away from the JSONArray constructor,
        // which would throw on it.
        if (galleryJson.isEmpty()) {
            return;
        }
        try {
            // For example, cover "c" and gallery ["a","b"] give mUrls [c, a, b] and a count of 3.
            JSONArray gallery = new JSONArray(galleryJson);
            for (int i = 0; i < gallery.length(); i++) {
                mUrls.add(gallery.getString(i));
            }
        } catch (JSONException e) {
            // Not an array: the cover alone.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mCtx);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AssetsLoader.getImageLoader(mCtx).DisplayImage(mUrls.get(position), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view instantiateItem added, so pages do not pile up in the container.
        container.removeView((View) object);
    }
}
