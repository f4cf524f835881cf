/*
 * Shows each document row of a cursor as a list item holding the document's name. newView inflates
 * the item and caches its text view in a Holder tag, which bindView reads back for each row, so
 * bindView depends on views made by newView. getItem returns the adapter's cursor positioned at
 * the requested row.
 */
package com.telrivik.android.app.documents;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * Binds document rows to list items showing the document name.
 */
public class DocumentListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    public DocumentListCursorAdapter(Context ctx, Cursor c) {
        // Fresh cursors arrive through changeCursor from the fragment's loader.
        super(ctx, c, false);
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_document, parent, false);
        if (v != null)
            v.setTag(new Holder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        // getColumnIndex returns -1 when the cursor has no name column, so the loader's projection
        // must include it.
        holder.documentName.setText(cursor.getString(cursor.getColumnIndex("name")));
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    class Holder {
        TextView documentName;

        public Holder(View v) {
            documentName = (TextView) v.findViewById(R.id.documentName);
        }
    }
}
