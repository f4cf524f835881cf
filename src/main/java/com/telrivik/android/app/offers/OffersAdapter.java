/*
 * Pages through a cursor of offers. Each page is inflated fresh, filled from the row at its
 * position and added to the pager's container, and removed again when the pager drops it. The
 * page's view serves as its key object.
 */
package com.telrivik.android.app.offers;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * One page per offer row: image, title, description and website.
 */
public class OffersAdapter extends PagerAdapter {

    private Context mCtx;
    /**
     * The adapter never closes this cursor; whoever created it must close it.
     */
    private Cursor mCursor;
    private LayoutInflater mInflater;

    public OffersAdapter(Context context, Cursor cursor) {
        mCtx = context;
        mCursor = cursor;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null cursor gives a pager with no pages.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.listitem_offer, container, false);
        Holder holder = new Holder(view);
        // One cursor serves every page, so it is moved to this page's row and read right away,
        // before another page can move it.
        mCursor.moveToPosition(position);
        // The loader stores "" for an offer without an image, which leaves the image hidden.
        String imageUrl = mCursor.getString(mCursor.getColumnIndex("image_url"));
        // Each page is a new inflation, so the image's hidden state comes from the layout each
        // time and never carries over between offers.
        if (!imageUrl.isEmpty()) {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(imageUrl, holder.offerImage);
            holder.offerImage.setVisibility(View.VISIBLE);
        }
        holder.offerTitle.setText(mCursor.getString(mCursor.getColumnIndex("title")));
        holder.offerDescription.setText(mCursor.getString(mCursor.getColumnIndex("description")));
        holder.offerWebsite.setText(mCursor.getString(mCursor.getColumnIndex("website")));
        // The pager expects the page in its container, and returning the same view lets
        // isViewFromObject match it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison, since instantiateItem returns the view itself as the key.
        return view == object;
    }

    private class Holder {
        ImageView offerImage;
        TextView offerTitle;
        TextView offerDescription;
        TextView offerWebsite;

        public Holder(View view) {
            offerImage = (ImageView) view.findViewById(R.id.offerImage);
            offerTitle = (TextView) view.findViewById(R.id.offerTitle);
            offerDescription = (TextView) view.findViewById(R.id.offerDescription);
            offerWebsite = (TextView) view.findViewById(R.id.offerWebsite);
        }
    }
}
