/*
 * Fills two pickers from the navigation provider and starts NavigationIntentService with the
 * chosen node ids and a ResultReceiver, then lists the returned points. mServiceIntent marks a
 * running search. findRoute sets it, and the result, cancelService or onDestroyView clears it, so
 * a result that arrives after a cancel is dropped. The pickers and button stay disabled from
 * findRoute until unlockUI.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;

import java.util.ArrayList;

/**
 * Indoor navigation: the attendee picks a start and a destination node (each by floor and
 * category) and NavigationIntentService finds the way while the pickers are locked; the route
 * shows as the list of points to pass. MainActivity's Back cancels a running search through
 * getIntentService(), cancelService() and unlockUI().
 */
public class PickNavigationPointsFragment extends Fragment {

    private Picker mStart;
    private Picker mDestination;
    /**
     * Disabled while a search runs so a second one cannot start over the first.
     */
    private View mFindRouteBtn;
    private View mProgress;
    private ListView mRoute;
    // The intent of the running search, null when none runs.
    private Intent mServiceIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pick_navigation_points, container, false);
        // Each Picker fills its floor and category spinners immediately; its node spinner has no
        // rows until a floor or category selection loads them.
        mStart = new Picker(v, R.id.startFloor, R.id.startCategory, R.id.startNode);
        mDestination = new Picker(v, R.id.destinationFloor, R.id.destinationCategory, R.id.destinationNode);
        mProgress = v.findViewById(R.id.progress);
        mRoute = (ListView) v.findViewById(R.id.route);
        mFindRouteBtn = v.findViewById(R.id.findRouteBtn);
        mFindRouteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findRoute();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the activity's toolbar spinner; nothing in this fragment shows it again.
        getActivity().findViewById(R.id.spinner_toolbar).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The result would come to views that are gone.
        if (mServiceIntent != null) cancelService();
        super.onDestroyView();
    }

    private void findRoute() {
        // A node spinner has no selection when no nodes match its floor and category, or before a
        // selection has loaded its cursor.
        if (mStart.node.getSelectedItem() == null || mDestination.node.getSelectedItem() == null) {
            Toast.makeText(getActivity(), R.string.navigation_pick_points, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ids are read from the ID_NODE column of the selected node rows as strings and
        // parsed, since the service reads them as long extras.
        mServiceIntent = new Intent(getActivity(), NavigationIntentService.class)
                .putExtra(NavigationIntentService.KEY_FROM, Long.parseLong(value(mStart.node, NavigationContract.NodesEntry.ID_NODE)))
                .putExtra(NavigationIntentService.KEY_TO, Long.parseLong(value(mDestination.node, NavigationContract.NodesEntry.ID_NODE)))
                .putExtra(NavigationIntentService.KEY_RECEIVER, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // A search cancelled meanwhile is ignored.
                        if (mServiceIntent == null) return;
                        // Cleared before updating the views so that getIntentService reports no
                        // running search once the result is in.
                        mServiceIntent = null;
                        ArrayList<String> route = resultData.getStringArrayList(NavigationIntentService.KEY_ROUTE);
                        // Setting a new adapter also replaces any route shown earlier; an empty
                        // list shows nothing.
                        mRoute.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, route));
                        // The service sends an empty list when no link chain joins the two nodes.
                        if (route.isEmpty()) Toast.makeText(getActivity(), R.string.navigation_no_route, Toast.LENGTH_SHORT).show();
                        unlockUI();
                    }
                });
        // Clears the previous route so it is not on screen while the new search runs.
        mRoute.setAdapter(null);
        mStart.setEnabled(false);
        mDestination.setEnabled(false);
        mFindRouteBtn.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        // Started, not bound: the service works on its own thread and replies only through the
        // receiver, whose Handler was made here on the main thread.
        getActivity().startService(mServiceIntent);
    }

    /**
     * Non-null only while a search runs; the hosting activity uses this to decide whether Back
     * should cancel.
     */
    public Intent getIntentService() {
        return mServiceIntent;
    }

    public void cancelService() {
        // stopService destroys the service, whose onDestroy flags its search to stop. Nulling the
        // field makes onReceiveResult ignore any result already on its way.
        getActivity().stopService(mServiceIntent);
        mServiceIntent = null;
    }

    /**
     * cancelService leaves the controls disabled, so whoever cancels must also call this to
     * re-enable them.
     */
    public void unlockUI() {
        mStart.setEnabled(true);
        mDestination.setEnabled(true);
        mFindRouteBtn.setEnabled(true);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * One floor, category and node spinner; the node spinner lists the nodes of the chosen floor
     * and category.
     */
    private class Picker implements AdapterView.OnItemSelectedListener {
        final Spinner floor, category, node;

        Picker(View v, int floorId, int categoryId, int nodeId) {
            floor = (Spinner) v.findViewById(floorId);
            category = (Spinner) v.findViewById(categoryId);
            node = (Spinner) v.findViewById(nodeId);
            // Floor and category get cursors over every row of their tables; the node adapter
            // starts with no cursor.
            floor.setAdapter(adapter(query(NavigationContract.FloorsEntry.CONTENT_URI, null, null), NavigationContract.FloorsEntry.NAME));
            category.setAdapter(adapter(query(NavigationContract.CategoriesEntry.CONTENT_URI, null, null), NavigationContract.CategoriesEntry.NAME));
            node.setAdapter(adapter(null, NavigationContract.NodesEntry.NAME));
            // Only floor and category listen, because a change in either one changes which nodes
            // are valid.
            floor.setOnItemSelectedListener(this);
            category.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ((SimpleCursorAdapter) node.getAdapter()).changeCursor(query(NavigationContract.NodesEntry.CONTENT_URI,
                    NavigationContract.NodesEntry.FLOOR_ID + " = ? AND " + NavigationContract.NodesEntry.CATEGORY_ID + " = ?",
                    new String[]{value(floor, NavigationContract.FloorsEntry.ID_FLOOR), value(category, NavigationContract.CategoriesEntry.ID_CATEGORY)}));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        void setEnabled(boolean enabled) {
            floor.setEnabled(enabled);
            category.setEnabled(enabled);
            node.setEnabled(enabled);
        }
    }

    // The column of the row chosen in a spinner over a cursor.
    private String value(Spinner s, String column) {
        // A spinner over a cursor adapter returns that cursor moved to the selected row, so the
        // column is read at that position.
        Cursor c = (Cursor) s.getSelectedItem();
        return c.getString(c.getColumnIndex(column));
    }

    private Cursor query(Uri uri, String selection, String[] args) {
        // Full projection and no sort order, so rows come in the provider's order.
        return getActivity().getContentResolver().query(uri, null, selection, args, null);
    }

    private SimpleCursorAdapter adapter(Cursor c, String column) {
        // Flag 0 registers no content observer, so a spinner does not refresh when the provider
        // data changes; only a new cursor updates it.
        SimpleCursorAdapter a = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, c,
                new String[]{column}, new int[]{android.R.id.text1}, 0);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }
}
