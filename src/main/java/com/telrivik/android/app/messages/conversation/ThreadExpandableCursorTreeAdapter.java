/*
 * Binds a two-level list for one conversation. The caller's group cursor holds one row per day,
 * and for each group the adapter runs its own provider query for that day's messages with the
 * partner. Group rows show the day formatted in UTC. Child rows hold a bubble whose side and
 * colour depend on whether the partner sent it.
 */
package com.telrivik.android.app.messages.conversation;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One group a day (the conversation URI groups the messages by sent_at_day); its children are that
 * day's messages with the partner, oldest first. Messages not sent by the partner are the user's
 * own and sit on the other side in another colour.
 */
public class ThreadExpandableCursorTreeAdapter extends CursorTreeAdapter {

    /**
     * Kept for the content resolver that getChildrenCursor needs each time a group's children are
     * loaded.
     */
    private Context mCtx;
    private LayoutInflater mInflater;
    private long mIdPartner;
    /**
     * Both formats follow the device locale; the constructor moves only the day format to UTC, so
     * message times keep the device zone.
     */
    private DateFormat mDayFormat = DateFormat.getDateInstance(DateFormat.LONG);
    private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public ThreadExpandableCursorTreeAdapter(Cursor cursor, Context context, long idPartner) {
        super(cursor, context);
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        mIdPartner = idPartner;
        // sent_at_day is the start of the UTC day (Utils.getSendDay)
        mDayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Both selection values are compared as strings through LIKE without wildcards, so
        // sent_at_day must equal the group row's value exactly; sent_at ascending puts the oldest
        // message first.
        return mCtx.getContentResolver().query(TelrivikContract.MessagesEntry.CONTENT_URI, null,
                "id_partner LIKE ? AND sent_at_day LIKE ?",
                new String[]{String.valueOf(mIdPartner), groupCursor.getString(groupCursor.getColumnIndex("sent_at_day"))},
                "sent_at ASC");
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return mInflater.inflate(R.layout.listitem_thread_day, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // The value is read as a string and parsed to epoch milliseconds. A formatter in a zone
        // behind UTC would show midnight UTC as the previous day, so the header uses UTC.
        long day = Long.parseLong(cursor.getString(cursor.getColumnIndex("sent_at_day")));
        ((TextView) view).setText(mDayFormat.format(new Date(day)));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_thread_message, parent, false);
        // The holder keeps the three child views, so rebinding a reused row skips the findViewById
        // lookups.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        Holder holder = (Holder) view.getTag();
        // Any sender other than the partner counts as own: id_sender equal to mIdPartner goes left
        // in the partner colour, every other value goes right.
        boolean own = cursor.getLong(cursor.getColumnIndex("id_sender")) != mIdPartner;
        holder.message.setText(cursor.getString(cursor.getColumnIndex("message")));
        holder.time.setText(mTimeFormat.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("sent_at"))))));
        ((LinearLayout) view).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
        // Gravity and colour are both set on every bind because a reused view still carries the
        // previous message's side and colour.
        holder.bubble.setBackgroundColor(context.getResources().getColor(own ? R.color.thread_message_own : R.color.thread_message_partner));
    }

    class Holder {
        View bubble;
        TextView message;
        TextView time;

        public Holder(View v) {
            bubble = v.findViewById(R.id.messageBubble);
            message = (TextView) v.findViewById(R.id.messageText);
            time = (TextView) v.findViewById(R.id.messageTime);
        }
    }
}
