/*
 * Turns each album row of a cursor into a list item showing the cover image, the album name and
 * the photo count. newView inflates the item once and caches its three child views in a Holder
 * tag. bindView runs for every row, including recycled views, and reads the name, image_count and
 * image_url columns by name to fill those views. getItem returns the cursor itself moved to the
 * requested row, so callers read columns from it directly.
 */
package com.telrivik.android._v2.modules.gallery.album;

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
 * Binds album rows to list items: the cover, the name and the number of photos.
 */
public class AlbumListAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;

    public AlbumListAdapter(Context ctx, Cursor c) {
        // The cursor arrives later through swapCursor from the fragment's loader.
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
        mCtx = ctx;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_album, parent, false);
        if (v != null)
            v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.albumName.setText(cursor.getString(cursor.getColumnIndex("name")));
        // The count is passed as text into the c_gallery_photos_count format, so the string
        // resource decides the wording around the number.
        holder.albumCount.setText(mCtx.getString(R.string.c_gallery_photos_count, cursor.getString(cursor.getColumnIndex("image_count"))));
        // The cover URL goes to the shared image loader together with the view it should fill.
        AssetsLoader.getImageLoader(mCtx).DisplayImage(cursor.getString(cursor.getColumnIndex("image_url")), holder.albumCover);
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    class Holder {
        ImageView albumCover;
        TextView albumName;
        TextView albumCount;

        public Holder(View v) {
            albumCover = (ImageView) v.findViewById(R.id.albumCover);
            albumName = (TextView) v.findViewById(R.id.albumName);
            albumCount = (TextView) v.findViewById(R.id.albumCount);
        }
    }
}
