/*
 * Binds one conversation per row from a cursor that holds the partner's names, the last message,
 * the unread count and the conversation id. Deleting is not done here: the row's id is handed to
 * the DeleteThreadListener given at construction.
 */
package com.telrivik.android.app.messages.conversations;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * One conversation a row: partner, last message, unread count and a delete control. The delete
 * button is not focusable, so taps on the rest of the row still reach the list.
 */
public class ThreadListCursorAdapter extends CursorAdapter {

    /**
     * Receives the id_conversation of the row whose delete button was tapped.
     */
    public interface DeleteThreadListener {
        void onDeleteThreadListener(String id);
    }

    private LayoutInflater mInflater;
    private DeleteThreadListener mDeleteListener;

    public ThreadListCursorAdapter(Context context, Cursor cursor, DeleteThreadListener listener) {
        // Passing false turns off automatic requery, so new data reaches the list only when the
        // caller swaps in a new cursor.
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
        mDeleteListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_thread, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.partner.setText(cursor.getString(cursor.getColumnIndex("firstname")) + " "
                + cursor.getString(cursor.getColumnIndex("lastname")));
        holder.message.setText(cursor.getString(cursor.getColumnIndex("message")));

        int unread = cursor.getInt(cursor.getColumnIndex("unread_messages"));
        holder.unread.setText(String.valueOf(unread));
        // A count of zero hides the badge; GONE also frees its space in the row.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        // Copied into a final local so the listener keeps this row's id after the cursor has moved
        // on to other rows.
        final String id_conversation = cursor.getString(cursor.getColumnIndex("id_conversation"));
        // A new listener is set on every bind, replacing the one left from the view's previous
        // row.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteListener.onDeleteThreadListener(id_conversation);
            }
        });
    }

    class Holder {
        TextView partner;
        TextView message;
        TextView unread;
        Button delete;

        public Holder(View v) {
            partner = (TextView) v.findViewById(R.id.threadPartner);
            message = (TextView) v.findViewById(R.id.threadMessage);
            unread = (TextView) v.findViewById(R.id.threadUnread);
            delete = (Button) v.findViewById(R.id.threadDelete);
        }
    }
}
