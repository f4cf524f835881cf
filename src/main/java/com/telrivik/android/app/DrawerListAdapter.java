package com.telrivik.android.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telrivik.android.entities.DrawerItem;

import java.util.List;

/**
 * The drawer's adapter of DrawerItems; MainActivity declares a field of this type.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerListAdapter(Context context, List<DrawerItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
