/*
 * Shows the stored speakers, or only those flagged as favorites, in a list backed by the app's
 * content provider, and fetches speakers from the network when the store has none.
 * onActivityCreated reads the favorites flag from the arguments, then setAdapter queries the
 * provider, builds the cursor adapter and starts a loader whose id (0 favorites, 1 all) tells
 * onCreateLoader which query to repeat. When a fetch is needed, getSpeakersData shows a progress
 * stub and passes this fragment to Model as both the success and the failure callback.
 * onDataReceived inserts each JSON speaker through addSpeaker and then calls setAdapter again, and
 * loader results then replace the adapter's cursor.
 */
package com.telrivik.android.app.speakers.list;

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
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.speakers.Model;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnDataFailureListener, OnDataReceivedListener<String> {

    private String sectionName;
    private ViewStub mEmptyVS;
    private ViewStub mProgressVS;
    /**
     * Selects the query in onCreateLoader: 0 means favorites only and 1 means every speaker.
     * setAdapter sets it before the loader starts.
     */
    private int mLoaderId;
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";
    private boolean mShowFavorites = false;

    private SpeakerListCursorAdapter mAdapter;

    private ListView mList;

    /**
     * Arguments are kept across fragment re-creation, so the favorites flag is read back from them
     * in onActivityCreated.
     */
    public static SpeakerListFragment newInstance(boolean showFavorites) {
        SpeakerListFragment fragment = new SpeakerListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        fragment.setArguments(args);
        return fragment;
    }

    public SpeakerListFragment() {
        // Required empty public constructor
    }

    /* TOOLBAR SPINNER */
    private AppCompatSpinner spinner;

    private View mHeader;
    private ActionBar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_speakerlist, container, false);

        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        createViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar.setTitle(sectionName);
        if (getArguments() != null) {
            mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES, false);

            toolbar.setTitle("");
        }
        attachEvents();

        // In the all-speakers mode the toolbar spinner is hidden but still keeps its space in the
        // layout.
        if (!mShowFavorites)
            spinner.setVisibility(View.INVISIBLE);

        // A null cursor from the provider, or no speakers stored at all, triggers a network fetch;
        // an empty favorites list does not.
        if (!setAdapter() || (!mShowFavorites && mAdapter.getCount() == 0))
            getSpeakersData();
    }

    /**
     * Runs from onCreateView, so the toolbar, spinner and stubs are assigned before
     * onActivityCreated uses them. The spinner and action bar belong to the host activity, and the
     * cast requires that host to be a MainActivity.
     */
    private void createViews(View rootView) {
        //toolbar title
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        toolbar = ((MainActivity) getActivity()).getSupportActionBar();
        sectionName = getResources().getString(R.string.c_speakers);

        mList = (ListView)rootView.findViewById(R.id.speakersList);
        mEmptyVS = (ViewStub) rootView.findViewById(R.id.empty);
        mProgressVS = (ViewStub) rootView.findViewById(R.id.emptyProgress);
        mHeader = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.listview_default_header_placeholder, mList, false);

    }

    private void attachEvents() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // CursorAdapter.getItem moves the adapter's cursor to the clicked row and returns
                // it, so the id_speaker column read below belongs to that row.
                Cursor c = mAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
                intent.putExtra("KEY_ID_SPEAKER", c.getLong(c.getColumnIndex("id_speaker")));

                startActivity(intent);
            }
        });
    }

    /**
     * Returns false only when the provider gives a null cursor. Otherwise it replaces the adapter,
     * binds it to the list and starts, or reuses, the loader for the chosen mode. It records an
     * analytics screen view on every call, and in favorites mode it keeps only rows whose
     * is_favorite matches 1.
     */
    private boolean setAdapter () {

        Cursor speakersCursor = null;

        if (mShowFavorites) {

            Tracker t = App.getGaTracker();
            t.setScreenName("Android: Speakers Favorites");
            t.send(new HitBuilders.AppViewBuilder().build());
            speakersCursor = getActivity().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    "is_favorite LIKE ? ",
                    new String[]{String.valueOf(1)},
                    null);

            mLoaderId = 0;
        } else {

            Tracker t = App.getGaTracker();
            t.setScreenName("Android: Speakers List");
            t.send(new HitBuilders.AppViewBuilder().build());
            speakersCursor = getActivity().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            mLoaderId = 1;
        }

        if (speakersCursor != null) {
            mAdapter = new SpeakerListCursorAdapter(getActivity(), speakersCursor, false);
            mList.setAdapter(mAdapter);

            getLoaderManager().initLoader(mLoaderId, null, this);

            return true;
        } else
            return false;
    }

    /**
     * The progress stub stays visible until onDataReceived or onFailure hides it.
     */
    private void getSpeakersData() {
        mProgressVS.setVisibility(View.VISIBLE);

        Model model = new Model(getActivity());
        model.getSpeakers(this, this);
    }

    @Override
    public void onDataReceived(String data) {
        // The response can arrive after the fragment has left its activity, when the provider and
        // views can no longer be reached through it.
        if (getActivity() == null) { return; }
        mProgressVS.setVisibility(View.GONE);

        try {

            // A JSONException, whether from parsing or from one speaker, stops the loop. Speakers
            // already inserted stay stored, but setAdapter is not called.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                addSpeaker(jsonArray.getJSONObject(i));
            }

            // Queries again after the inserts; with a null cursor the empty stub is shown instead.
            if (!setAdapter()) {
                mEmptyVS.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // Only the progress stub is hidden here; the empty stub is not shown on failure.
        mProgressVS.setVisibility(View.GONE);
    }

    /**
     * Maps one speaker object to a provider row, and a JSON null becomes an empty string.
     * is_favorite is the exception: null stores 0 and any other value stores 1. id_speaker and
     * image_url must be present or a JSONException is thrown, and an image_url of "false" is
     * stored as empty.
     */
    private void addSpeaker(JSONObject jsonObject) throws JSONException {

        ContentValues values = new ContentValues();
        values.put("id_speaker", jsonObject.getLong("id_speaker"));
        values.put("id_user", jsonObject.isNull("id_user") ? "" : jsonObject.getString("id_user"));
        values.put("firstname", jsonObject.isNull("firstname") ? "" : jsonObject.getString("firstname"));
        values.put("lastname", jsonObject.isNull("lastname") ? "" : jsonObject.getString("lastname"));
        values.put("is_favorite", jsonObject.isNull("is_favorite") ? 0 : 1);
        values.put("description", jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
        values.put("company_name", jsonObject.isNull("company_name") ? "" : jsonObject.getString("company_name"));
        values.put("company_position", jsonObject.isNull("company_position") ? "" : jsonObject.getString("company_position"));
        values.put("country_name", jsonObject.isNull("country_name") ? "" : jsonObject.getString("country_name"));
        values.put("image_url", jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url"));


        getActivity().getContentResolver().insert(TelrivikContract.SpeakersEntry.CONTENT_URI, values);
    }

    /**
     * Builds the same query that setAdapter used for the mode recorded in mLoaderId; the id
     * argument itself is not consulted.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (mLoaderId == 0) {
            return new CursorLoader(getActivity(),
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    "is_favorite LIKE ? ",
                    new String[] {String.valueOf(1)},
                    null);
        } else {
            return new CursorLoader(getActivity(),
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // mAdapter is already set here because the loader is only started in setAdapter after the
        // adapter exists. changeCursor also closes the adapter's previous cursor.
        mEmptyVS.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
