/*
 * Fills grid cells from a cursor of location rows. newView inflates a cell and stores its photo
 * and name views in a Holder tag. bindView reads them back for each row, sets the name, and then
 * either hides the photo or asks the shared image loader to show it. getItem returns the cursor
 * moved to the given row, so a click handler can read any column of that location.
 */
package com.telrivik.android.app.locations.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * Binds location rows to grid cells: the photo when image_url is set, and the name.
 */
public class LocationCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;

    public LocationCursorAdapter(Context ctx, Cursor c) {
        // Passing false turns off auto-requery, so the adapter only sees new rows when its cursor
        // is replaced.
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
        mCtx = ctx;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.griditem_location, parent, false);
        if (v != null)
            v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.locationName.setText(cursor.getString(cursor.getColumnIndex("name")));

        String url = cursor.getString(cursor.getColumnIndex("image_url"));
        // managePlace stores "" for a missing photo. The drawable is cleared so a recycled cell
        // cannot keep another location's photo.
        if (url.isEmpty()) {
            holder.locationPhoto.setImageDrawable(null);
            holder.locationPhoto.setVisibility(View.GONE);
        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(url, holder.locationPhoto);
            // Visibility is set back explicitly because a recycled cell may have been hidden by an
            // earlier row with no photo.
            holder.locationPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    class Holder {
        ImageView locationPhoto;
        TextView locationName;

        public Holder(View v) {
            locationPhoto = (ImageView) v.findViewById(R.id.locationPhoto);
            locationName = (TextView) v.findViewById(R.id.locationName);
        }
    }
}
