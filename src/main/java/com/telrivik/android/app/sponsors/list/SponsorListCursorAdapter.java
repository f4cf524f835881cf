/*
 * Fills each grid cell from the current cursor row, showing the row's title plus either its logo
 * image or, when image_url is empty, its name. newView inflates the item layout and caches its
 * three child views in a Holder stored as the view's tag. bindView runs for new and recycled views
 * alike; it reads that Holder and rewrites every view from the row, so nothing from an earlier row
 * survives.
 */
package com.telrivik.android.app.sponsors.list;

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

public class SponsorListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;
    public SponsorListCursorAdapter(Context context, Cursor cursor) {
        // The false turns off automatic requery, so new data reaches the adapter only when its
        // cursor is swapped.
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
        mCtx =  context;


    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.listitem_sponsor, viewGroup, false);
        // bindView reads this tag without a check, so every view it receives must have come
        // through here.
        if (view != null)
            view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.sponsorTitle.setText(cursor.getString(cursor.getColumnIndex("title")));

        setSponsorLogo(holder, cursor);
    }

    private void setSponsorLogo(Holder holder, Cursor cursor) {
        String sponsor_logo = cursor.getString(cursor.getColumnIndex("image_url"));
        // Both branches set the visibility of both views because views are recycled: a cell that
        // last showed a logo may next show a sponsor without one, and the other way round.
        if(sponsor_logo.isEmpty())
        {
            // Clearing the drawable stops a recycled view from keeping the previous sponsor's logo
            // while hidden.
            holder.sponsorLogo.setImageDrawable(null);
            holder.sponsorLogo.setVisibility(View.GONE);
            holder.sponsorName.setVisibility(View.VISIBLE);
            holder.sponsorName.setText(cursor.getString(cursor.getColumnIndex("name")));

        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(sponsor_logo,  holder.sponsorLogo);
            holder.sponsorLogo.setVisibility(View.VISIBLE);
            holder.sponsorName.setVisibility(View.GONE);
        }
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter moves the cursor to position before returning it, so callers can read that
        // row's columns directly.
        return (Cursor) super.getItem(position);
    }

    class Holder {
        ImageView sponsorLogo;
        TextView sponsorName;
        TextView sponsorTitle;

        public Holder(View v) {
            sponsorLogo = (ImageView) v.findViewById(R.id.sponsorLogo);
            sponsorName = (TextView) v.findViewById(R.id.sponsorName);
            sponsorTitle = (TextView) v.findViewById(R.id.sponsorTitle);
        }
    }
}
