/*
 * Binds each attendee row of a cursor to a list item whose Holder keeps its three views, so
 * recycled rows are refilled without new lookups. bindView joins the first and last name, hides
 * the headline when it is empty, and either loads the photo URL or clears the image. The adapter
 * does not requery on its own; it reads the cursor passed in, or one later given through the
 * CursorAdapter cursor-replacing methods.
 */
package com.telrivik.android.app.community;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.RoundedImageView;

/**
 * One attendee a row: photo, name and headline.
 */
public class CommunityCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;

    public CommunityCursorAdapter(Context context, Cursor cursor) {
        // false turns auto-requery off, so the content changes only when the cursor is replaced.
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_community, parent, false);
        // Holder finds the views once per inflated row, and bindView reads them back from the tag.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.name.setText(cursor.getString(cursor.getColumnIndex("firstname")) + " "
                + cursor.getString(cursor.getColumnIndex("lastname")));
        String headline = cursor.getString(cursor.getColumnIndex("headline"));
        holder.headline.setText(headline);
        // GONE rather than INVISIBLE, so an empty headline takes no space. A recycled row whose
        // new headline has text shows it again.
        holder.headline.setVisibility(headline == null || headline.isEmpty() ? View.GONE : View.VISIBLE);

        // Rows are recycled, so a row without a photo clears the one a previous row left.
        String image_url = cursor.getString(cursor.getColumnIndex("image_url"));
        // The text "false" counts as no photo, just like null or an empty string.
        if (image_url == null || image_url.isEmpty() || image_url.equals("false")) {
            holder.photo.setImageDrawable(null);
        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(image_url, holder.photo);
        }
    }

    @Override
    public Cursor getItem(int position) {
        // The adapter's own cursor, moved to the row at this position.
        return (Cursor) super.getItem(position);
    }

    /**
     * Caches the row's views; it is created in newView only.
     */
    class Holder {
        RoundedImageView photo;
        TextView name;
        TextView headline;

        public Holder(View v) {
            photo = (RoundedImageView) v.findViewById(R.id.communityPhoto);
            name = (TextView) v.findViewById(R.id.communityName);
            headline = (TextView) v.findViewById(R.id.communityHeadline);
        }
    }
}
