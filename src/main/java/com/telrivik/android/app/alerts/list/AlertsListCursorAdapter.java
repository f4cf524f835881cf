package com.telrivik.android.app.alerts.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * One row per stored alert: title, the server's readable date and a mark while is_read is "false".
 * Auto-requery is off; new data arrives through changeCursor.
 */
public class AlertsListCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;

    public AlertsListCursorAdapter(Context ctx, Cursor c) {
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_alert, parent, false);
        v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        holder.alertTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        holder.alertDate.setText(cursor.getString(cursor.getColumnIndex("readable_date_insert")));
        // The same text test as AlertDetailsFragment, which sets "true" once the alert is opened.
        holder.unreadMark.setVisibility("false".equals(cursor.getString(cursor.getColumnIndex("is_read"))) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Cursor getItem(int position) {
        // The returned cursor is moved to this position and stays there only until the adapter
        // moves it again.
        return (Cursor) super.getItem(position);
    }

    class Holder {
        TextView alertTitle;
        TextView alertDate;
        View unreadMark;

        public Holder(View view) {
            alertTitle = (TextView) view.findViewById(R.id.alertTitle);
            alertDate = (TextView) view.findViewById(R.id.alertDate);
            unreadMark = view.findViewById(R.id.alertUnreadMark);
        }
    }
}
