package com.telrivik.android.app.speakers.list;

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
import com.telrivik.android.utils.views.RoundedImageView;

/**
 * One speaker a row: name, company and position, photo and a favourite mark. Takes rows of the
 * speakers table or of the events_has_speakers join, which carry the same speaker columns.
 */
public class SpeakerListCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private Context mCtx;

    public SpeakerListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_speaker, parent, false);
        v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        Holder holder = (Holder) view.getTag();
        holder.speakerName.setText(c.getString(c.getColumnIndex("firstname")) + " " + c.getString(c.getColumnIndex("lastname")));

        // "Acme, CTO", "Acme" or, without a company, nothing.
        String company = c.getString(c.getColumnIndex("company_name"));
        String position = c.getString(c.getColumnIndex("company_position"));
        if (company.isEmpty()) {
            holder.speakerCompany.setVisibility(View.GONE);
        } else {
            holder.speakerCompany.setVisibility(View.VISIBLE);
            holder.speakerCompany.setText(position.isEmpty() ? company : company + ", " + position);
        }

        // Rows are recycled, so a speaker without a photo clears the one a previous row left.
        String url = c.getString(c.getColumnIndex("image_url"));
        if (url.isEmpty()) {
            holder.speakerPhoto.setImageDrawable(null);
            holder.speakerPhoto.setVisibility(View.INVISIBLE);
        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(url, holder.speakerPhoto);
            holder.speakerPhoto.setVisibility(View.VISIBLE);
        }

        holder.speakerFavorite.setVisibility(c.getInt(c.getColumnIndex("is_favorite")) == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public Cursor getItem(int position) {
        // The adapter's own cursor, moved to this position.
        return (Cursor) super.getItem(position);
    }

    class Holder {
        RoundedImageView speakerPhoto;
        TextView speakerName;
        TextView speakerCompany;
        ImageView speakerFavorite;

        public Holder(View v) {
            speakerPhoto = (RoundedImageView) v.findViewById(R.id.speakerPhoto);
            speakerName = (TextView) v.findViewById(R.id.speakerName);
            speakerCompany = (TextView) v.findViewById(R.id.speakerCompany);
            speakerFavorite = (ImageView) v.findViewById(R.id.speakerFavorite);
        }
    }
}
