/*
 * Binds rows of a product cursor to list item views. Each row shows its title, plus either a
 * remote logo image or, when the row's image_url is empty, the product name as text. newView
 * inflates an item and caches its child views in a Holder stored as the view's tag. bindView reads
 * that tag back, so every view it binds must have come from newView. The logo height is worked out
 * from the stored image dimensions and the display size.
 */
package com.telrivik.android.app.products.list;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

public class ProductListCursorAdapter extends CursorAdapter{
    private Context mCtx;
    private LayoutInflater mInflater;

    /**
     * The false flag turns off automatic requery, so fresh data reaches this adapter only through
     * changeCursor.
     */
    public ProductListCursorAdapter(Context ctx, Cursor c) {
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
        this.mCtx = ctx;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = mInflater.inflate(R.layout.listitem_product, viewGroup, false);

        if (v != null) {
            Holder holder = new Holder(v);
            v.setTag(holder);
        }

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Holder h = (Holder) view.getTag();
        h.productTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        setProductLogo(h, cursor);
    }

    private void setProductLogo(Holder h, Cursor c){
        String imageUrl = c.getString(c.getColumnIndex("image_url"));
        // An empty string marks a product without a logo. Clearing the drawable stops a recycled
        // view from showing the previous row's image.
        if (imageUrl.isEmpty()) {
            h.productLogo.setImageDrawable(null);
            h.productLogo.setVisibility(View.GONE);
            h.productName.setVisibility(View.VISIBLE);
            h.productName.setText(c.getString(c.getColumnIndex("name")));
        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(imageUrl, h.productLogo);
            h.productLogo.setVisibility(View.VISIBLE);
            h.productName.setVisibility(View.GONE);

            // 0 in portrait, non-zero in landscape
            float deviceRatio = Utils.getDisplayWidth(mCtx)/Utils.getDisplayHeight(mCtx);
            // Height over width, cast to float before dividing: an image 400 wide and 200 high
            // gives 0.5.
            float imageRatio = (float) c.getInt(c.getColumnIndex("image_height")) / c.getInt(c.getColumnIndex("image_width"));

            int dpValue = mCtx.getResources().getDimensionPixelSize(R.dimen.c_std_list_margin);

            if (deviceRatio == 0) {
                // The logo is 70% of the display width scaled by imageRatio, so a width of 1080
                // and a ratio of 0.5 give 378 px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getDisplayWidth(mCtx)*0.7 * imageRatio));
                lp.setMargins(0, dpValue, 0, dpValue);
                h.productLogo.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getDisplayHeight(mCtx)*0.4 * imageRatio));
                // Centres the logo in a 200 px slot. With a display height of 1080 and a ratio of
                // 0.25, the height is 108 and 46 px is added above and below. Heights over 200
                // make the addition negative and shrink the standard margin.
                int margin = (200 - lp.height)/2;
                lp.setMargins(0, dpValue+margin, 0, dpValue+margin);
                h.productLogo.setLayoutParams(lp);
            }
        }
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    /**
     * Caches the three child views so that each bind skips repeated findViewById lookups.
     */
    class Holder {
        ImageView productLogo;
        TextView productName, productTitle;
        public Holder(View v) {
            productLogo = (ImageView)v.findViewById(R.id.productLogo);
            productName = (TextView)v.findViewById(R.id.productName);
            productTitle = (TextView)v.findViewById(R.id.productTitle);
        }
    }
}
