/*
 * Lists every location row from the content provider in a grid and opens the details screen for
 * the tapped one. onCreateView inflates the layout, createViews collects the grid and the host's
 * toolbar widgets, and attachEvents wires the click handler. onActivityCreated then reports the
 * screen view, sets the toolbar title, hides the toolbar spinner and queries the provider through
 * setAdapter. The click handler depends on mAdapter, which setAdapter sets only when the query
 * returns rows.
 */
package com.telrivik.android.app.locations.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.locations.details.LocationDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LocationsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener, OnDataReceivedListener<String> {

    /**
     * Assigned only in setAdapter, and only when the provider returns at least one row; the grid
     * click handler reads rows from it.
     */
    private LocationCursorAdapter mAdapter;
    private GridView mList;
    private ViewStub mEmptyVS;
    private ViewStub mProgressVS;

    /**
     * The host activity's action bar, not a view of this fragment; its title is replaced with
     * sectionName in onActivityCreated.
     */
    private ActionBar toolbar;
    /**
     * Belongs to the activity's toolbar layout, so it is found through getActivity() rather than
     * the fragment root.
     */
    private AppCompatSpinner spinner;
    private String sectionName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locationlist, container, false);
        createViews(rootView);
        attachEvents();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * Google Analytics
         */
        Tracker tracker = App.getGaTracker();
        tracker.setScreenName("Android: Locations List");
        tracker.send(new HitBuilders.AppViewBuilder().build());


        // Runs after onCreateView, so toolbar and sectionName are already filled by createViews;
        // INVISIBLE hides the spinner but keeps its space in the toolbar.
        toolbar.setTitle(sectionName);
        spinner.setVisibility(View.INVISIBLE);
        setAdapter();
    }

    private void createViews(View v) {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        toolbar = ((MainActivity) getActivity()).getSupportActionBar();
        sectionName = getResources().getString(R.string.c_locations);
        mList = (GridView) v.findViewById(R.id.list);
        mEmptyVS = (ViewStub) v.findViewById(R.id.empty);
        mProgressVS = (ViewStub) v.findViewById(R.id.progressContainer);
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
    }

    private void attachEvents() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LocationDetailsActivity.class);
                // The id is read from the Cursor the adapter returns for the clicked position.
                Cursor c = mAdapter.getItem(position);
                // LocationDetailsActivity must read this exact extra key; the value is the row's
                // id_location column read as an int.
                intent.putExtra("com.telrivik.android.sdm2016.Location.id_location", c.getInt(c.getColumnIndex("id_location")));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only when the query yields a non-null cursor with rows. For example, a count of
     * 0 closes the cursor and returns false, leaving the grid with no adapter. A null cursor also
     * returns false. onActivityCreated ignores the result.
     */
    private boolean setAdapter() {
        boolean hasLocations = false;
        Cursor c = getActivity().getContentResolver().query(TelrivikContract.LocationsEntry.CONTENT_URI, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            hasLocations = true;
            mAdapter = new LocationCursorAdapter(getActivity(), c);
            mList.setAdapter(mAdapter);
            // Registers loader id 0 with this fragment as the callbacks.
            getLoaderManager().initLoader(0, null, this);
        } else if (c != null) {
            // An empty cursor is closed here because no adapter takes it over.
            c.close();
        }
        return hasLocations;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error e) {

    }

    @Override
    public void onDataReceived(String data) {
    }
}
