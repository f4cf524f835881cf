/*
 * Adapts a floor-plan cursor to list rows, each with a name and a thumbnail. newView inflates a
 * row and attaches a Holder with its views; bindView reads the name and thumb_url columns from the
 * current row and hands the thumbnail URL to the shared image loader.
 */
package com.telrivik.android.app.locations.details;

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
 * Binds the floor plans of one place to list rows: the thumbnail and the plan's name.
 */
public class FloorplansCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept for the image loader, because bindView is handed a context but this one is used in its
     * place.
     */
    private Context mCtx;

    public FloorplansCursorAdapter(Context ctx, Cursor c) {
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
        mCtx = ctx;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_floorplan, parent, false);
        // bindView casts this tag back to a Holder, so every row it binds must come from here.
        if (v != null)
            v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.floorplanName.setText(cursor.getString(cursor.getColumnIndex("name")));
        // The image loader fills the thumbnail from the URL; the row's other text is set first, so
        // the name shows at once.
        AssetsLoader.getImageLoader(mCtx).DisplayImage(cursor.getString(cursor.getColumnIndex("thumb_url")), holder.floorplanThumb);
    }

    @Override
    public Cursor getItem(int position) {
        // The returned cursor is the adapter's own, moved to the row at this position.
        return (Cursor) super.getItem(position);
    }

    class Holder {
        /**
         * The Holder keeps the looked-up views, so findViewById runs once per inflated row rather
         * than on every bind.
         */
        ImageView floorplanThumb;
        TextView floorplanName;

        public Holder(View v) {
            floorplanThumb = (ImageView) v.findViewById(R.id.floorplanThumb);
            floorplanName = (TextView) v.findViewById(R.id.floorplanName);
        }
    }
}
