/*
 * Shows sponsors from the local content provider in a grid, and fills the provider from the
 * network only when it holds no rows. onActivityCreated tries setAdapter first. If the table is
 * empty, getSponsorsData requests the list through Model, inserts each JSON object with addSponsor
 * and calls setAdapter again. Once an adapter exists, a CursorLoader on the same URI keeps it up
 * to date through onLoadFinished. Tapping a cell opens SponsorDetailsActivity for that row's
 * id_sponsor.
 */
package com.telrivik.android.app.sponsors.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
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
import com.telrivik.android.app.sponsors.Model;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Setting one of these ViewStubs to VISIBLE inflates its layout the first time.
     */
    private ViewStub mEmptyView;
    private GridView mListView;
    private ViewStub mProgressBar;
    private ActionBar toolbar;
    private String sectionName;
    /**
     * Stays null until setAdapter finds at least one row; the loader is started only after it is
     * assigned.
     */
    private SponsorListCursorAdapter mAdapter;

    private AppCompatSpinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sponsors_list, container, false);

        setHasOptionsMenu(false);

        // The spinner and action bar belong to the host activity, so the host must be a
        // MainActivity for this cast to work.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        toolbar = ((MainActivity)getActivity()).getSupportActionBar();
        sectionName = getResources().getString(R.string.c_sponsors);

        mListView = (GridView) view.findViewById(R.id.sponsorsList);
        mEmptyView = (ViewStub) view.findViewById(R.id.empty);
        mProgressBar = (ViewStub) view.findViewById(R.id.emptyProgress);
        // Shown before any data is known; each path that finishes loading, succeeds or fails hides
        // it again.
        mProgressBar.setVisibility(View.VISIBLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SponsorDetailsActivity.class);
                // getItem returns the adapter's cursor moved to the clicked position, so
                // id_sponsor is read from the tapped cell's row.
                Cursor cursor = mAdapter.getItem(position);
                intent.putExtra("KEY_ID_SPONSOR", cursor.getString(cursor.getColumnIndex("id_sponsor")));
                startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sends one screen-view hit each time the host activity is created.
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Sponsors List");
        t.send(new HitBuilders.AppViewBuilder().build());

        toolbar.setTitle(sectionName);
        // INVISIBLE rather than GONE keeps the spinner's space in the toolbar layout.
        spinner.setVisibility(View.INVISIBLE);


        // Load from the server only when nothing is stored locally yet
        if(!setAdapter())
            getSponsorsData();
    }

    /**
     * Queries every sponsor row and returns whether any exist. With 3 rows it builds the adapter
     * on that cursor, hides the progress view, starts loader 0 and returns true. With 0 rows it
     * closes the cursor, returns false and leaves the views as they were.
     */
    private boolean setAdapter() {
        boolean return_value = false;
        Cursor c = getActivity().getContentResolver().query(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null, null, null);
        if(c != null && c.getCount() > 0)
        {

            mAdapter = new SponsorListCursorAdapter(getActivity(), c);
            mListView.setAdapter(mAdapter);
            mProgressBar.setVisibility(View.GONE);
            // Cursors from this loader later replace the one queried above via changeCursor, which
            // closes the old cursor.
            getLoaderManager().initLoader(0, null, this);
            return_value = true;
        }
        else if (c != null)
        {
            c.close();
        }

        return return_value;
    }

    private void getSponsorsData()
    {
        Model model =  new Model(getActivity());

        OnDataReceivedListener<String> onSponsorsReceived = new OnDataReceivedListener<String>() {

            @Override
            public void onDataReceived(String result) {
                // Hidden before parsing, so it is gone whether or not the JSON parses.
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONArray response = new JSONArray(result);
                    // Each array element becomes one inserted provider row; an element without
                    // id_sponsor throws and ends the loop, and the rows inserted before it stay.
                    for(int i = 0; i < response.length(); i++) {
                        addSponsor(response.getJSONObject(i));
                    }

                    // Re-queries the provider after the inserts; an empty response array leaves
                    // the table empty, so the empty view is shown.
                    if(!setAdapter()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OnDataFailureListener onSponsorsFailed = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // Nothing was stored, so the empty view takes the place of the progress indicator.
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        };

        model.getSponsors(onSponsorsReceived, onSponsorsFailed);
    }
    /**
     * Null text fields are stored as "", so the adapter's isEmpty check and setText always get a
     * string. id_sponsor is required, and a missing one throws JSONException; an absent or null
     * image_original_size leaves the size columns unset.
     */
    private void addSponsor(JSONObject item) throws JSONException {
        ContentValues value = new ContentValues();
        value.put("id_sponsor", item.getLong("id_sponsor"));
        value.put("name", item.isNull("name") ? "" : item.getString("name"));
        value.put("title", item.isNull("title") ? "" : item.getString("title"));
        value.put("description", item.isNull("description") ? "" : item.getString("description"));
        value.put("address", item.isNull("address") ? "" : item.getString("address"));
        value.put("city", item.isNull("city") ? "" : item.getString("city"));
        value.put("zip_code", item.isNull("zip_code") ? "" : item.getString("zip_code"));
        value.put("phone", item.isNull("phone") ? "" : item.getString("phone"));
        value.put("fax", item.isNull("fax") ? "" : item.getString("fax"));
        value.put("email", item.isNull("email") ? "" : item.getString("email"));
        value.put("website", item.isNull("website") ? "" : item.getString("website"));
        value.put("facebook", item.isNull("facebook") ? "" : item.getString("facebook"));
        value.put("twitter", item.isNull("twitter") ? "" : item.getString("twitter"));
        value.put("linked_in", item.isNull("linked_in") ? "" : item.getString("linked_in"));
        value.put("youtube", item.isNull("youtube") ? "" : item.getString("youtube"));
        value.put("image_url", item.isNull("image_url") ? "" : item.getString("image_url"));

        JSONObject imageSizer = item.optJSONObject("image_original_size");
        if(imageSizer != null) {
            value.put("image_width", imageSizer.getInt("width"));
            value.put("image_height", imageSizer.getInt("height"));
        }

        // Each call inserts exactly one row through the provider at the sponsors URI.
        getActivity().getContentResolver().insert(TelrivikContract.SponsorsEntry.CONTENT_URI, value);

    }
    @Override
    public Loader<Cursor> onCreateLoader(int n, Bundle bundle) {
        // Same URI and full projection as the query in setAdapter, so the loader's cursors have
        // every column the adapter reads.
        return new CursorLoader(getActivity(), TelrivikContract.SponsorsEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader runs only after setAdapter found rows, so the empty view is hidden before the
        // new cursor is swapped in.
        mEmptyView.setVisibility(View.GONE);
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
