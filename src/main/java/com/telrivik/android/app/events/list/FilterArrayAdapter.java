/*
 * Renders filter choices, where each list element is a JSON object string with name, color and
 * type keys. getView recycles or inflates a listitem_filter row, sets the name, paints the color
 * view with the parsed integer, and greys out type "2" entries.
 */
package com.telrivik.android.app.events.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterArrayAdapter extends ArrayAdapter<String> {

    private int mSelectedItemPosition;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private final ArrayList<String> mList;


    public FilterArrayAdapter(Context context, ArrayList<String> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // the default TextView binding.
        super(context, 0, objects);
        mList = objects;
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.listitem_filter, parent, false);
        } else {
            view = convertView;
        }

        try {
            JSONObject entry = new JSONObject(mList.get(position).toString());
            TextView name = (TextView) view.findViewById(R.id.filterNameTextView);
            name.setText(entry.get("name").toString());

            View color = view.findViewById(R.id.filterColorView);
            // color must hold a decimal integer string; it is used directly as an ARGB value.
            color.setBackgroundColor(Integer.parseInt(entry.get("color").toString()));
            // Only the string "2" matches this check; in that case the swatch is hidden and the
            // row is disabled. Every other type gets both reset, so recycled rows do not keep a
            // disabled state.
            if (entry.get("type").equals("2")) {
                color.setVisibility(View.GONE);
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
                color.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // On malformed JSON the error is only logged, and the row keeps whatever a recycled
            // view last showed.
            e.printStackTrace();
        }
        return view;
    }
}
