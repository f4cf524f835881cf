/*
 * Binds event rows to list items. Each new row view keeps its TextView in a Holder tag, so
 * bindView skips the lookup. Rows whose cursor has no "name" column get their text hidden. getItem
 * returns the adapter's cursor moved to the requested row.
 */
package com.telrivik.android.app.speakers.details;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

public class SpeakerHasEventsCursorAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    public SpeakerHasEventsCursorAdapter(Context context, Cursor c) {
        // The false flag turns off automatic requery when the data changes.
        super(context, c, false);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class Holder {
        TextView event;
        public Holder(View view) {
            event        = (TextView) view.findViewById(R.id.event);
        }
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_speakers_event, parent, false);
        v.setTag(new Holder(v));
        return v;
    }


    @Override
    public void bindView(View v, Context context, Cursor c) {
        final Holder holder = (Holder) v.getTag();
        // A cursor without a "name" column, such as a speaker row standing in for events, leaves
        // the item blank.
        if(c.getColumnIndex("name") != -1) {
            holder.event.setText(c.getString(c.getColumnIndex("name")));
        } else {
            holder.event.setVisibility(View.GONE);
        }
    }
    @Override
    public Cursor getItem(int position) {
        // The returned cursor is the adapter's own, so callers must not close it and should read
        // it before the list moves it again.
        return (Cursor) super.getItem(position);
    }
}
