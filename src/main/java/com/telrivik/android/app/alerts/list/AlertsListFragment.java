/*
 * Lists alerts cached in the app's content provider, newest first, and keeps that cache in step
 * with the server. getData asks Model for the alerts, both on first display and on each
 * pull-to-refresh. On success, each returned alert is updated or inserted, stored alerts the
 * server no longer returns are deleted, and a CursorLoader is started to feed the adapter. On
 * failure, the rows already stored are listed. Tapping a row opens AlertDetailsActivity with that
 * row's id_alert.
 */
package com.telrivik.android.app.alerts.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.Model;
import com.telrivik.android.app.alerts.details.AlertDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AlertsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Time in milliseconds that the refresh indicator stays up after a pull, counted from the
     * moment the request is sent.
     */
    public static final int SIMULATED_REFRESH_LENGTH = 1000;


    private ListView mListView;
    private ArrayList<String> mMessages;

    private RelativeLayout mLoader;
    private FrameLayout mEmptyScreen;

    /**
     * Both listeners are replaced on every getData call, and each callback first checks that the
     * fragment is still attached.
     */
    private OnDataReceivedListener<String> mOnReceive;
    private OnDataFailureListener mOnFail;

    /**
     * Toolbar spinner that belongs to the host activity, not to this fragment's layout.
     */
    private AppCompatSpinner spinner;
    private PullToRefreshLayout mPullToRefreshLayout;
    private AlertsListCursorAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is then set through a cast of the activity, so this fragment must be hosted by
        // MainActivity.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_alerts, container, false);

        createViews(view);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.c_alerts);
        return view;
    }


    private void createViews(ViewGroup view) {

        // The spinner is looked up in the activity because it sits in the toolbar, outside this
        // fragment's inflated view.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        mLoader = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        mEmptyScreen = (FrameLayout) view.findViewById(R.id.emptyScreen);

        mListView = (ListView) view.findViewById(R.id.messageList);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
                // The adapter returns its cursor moved to position i, so the id is read from the
                // tapped row.
                Cursor alert = mAdapter.getItem(i);
                // This literal matches the value of AlertDetailsFragment.KEY_ID_ALERT.
                intent.putExtra("KEY_ID_ALERT", alert.getString(alert.getColumnIndex("id_alert")));
                startActivity(intent);
            }
        });


        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        // onPreExecute runs on the UI thread and starts the request.
                        // doInBackground only sleeps, and onPostExecute hides the indicator, so
                        // the indicator stops after about one second whether or not the data has
                        // arrived.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                getData();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Keep the refresh indicator visible for a moment
                                try {
                                    Thread.sleep(SIMULATED_REFRESH_LENGTH);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        }.execute();
                    }
                })
                .setup(mPullToRefreshLayout);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar spinner is hidden while this screen is shown.
        spinner.setVisibility(View.INVISIBLE);

        Tracker t = App.getGaTracker();

        // Send a screen view.
        t.setScreenName("Android: Alerts List");
        t.send(new HitBuilders.AppViewBuilder().build());

        mMessages = new ArrayList<>();


        // First load. Later loads come from pull-to-refresh.
        getData();
    }

    /**
     * Builds a fresh adapter over every stored alert, ordered by date_instert descending, and
     * returns true when the query gave a cursor.
     */
    private boolean setAdapter() {
        boolean status = false;

        Cursor cursor = getActivity().getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI, null, null, null, "date_instert DESC");

        if (cursor != null) {
            mAdapter = new AlertsListCursorAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);
            status =  true;
        }

        return status;
    }

    /**
     * Copies one server alert into column values. The server's id_news fills both id_alert (as a
     * long) and id_news, and the server's date_insert goes into the date_instert column. Any
     * missing field throws JSONException.
     */
    private void manageAlerts(JSONObject alert, boolean isEventListEmpty) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_alert", alert.getLong("id_news"));
        contentValues.put("id_news", alert.getString("id_news"));
        contentValues.put("title", alert.getString("title"));
        contentValues.put("content", alert.getString("content"));
        contentValues.put("date_instert", alert.getString("date_insert"));
        contentValues.put("readable_date_insert", alert.getString("readable_date_insert"));
        contentValues.put("more_info_text", alert.getString("more_info_text"));
        contentValues.put("more_info_url", alert.getString("more_info_url"));


        // is_read is passed on its own so it is written only when a row is inserted. An update
        // keeps the local flag, so an alert marked read on this device stays read after a refresh.
        updateOrInsert(isEventListEmpty, TelrivikContract.AlertsEntry.CONTENT_URI, contentValues,
                "id_alert LIKE ? ",
                new String[]{String.valueOf(alert.getLong("id_news"))},
                alert.getString("is_read"));
    }


    /**
     * When the table was empty at the start of the sync, each alert is inserted without trying an
     * update first. Otherwise the row matching whereArgs is updated, and the alert is inserted
     * with is_read only if no row matched.
     */
    private void updateOrInsert(boolean isEventListEmpty, Uri alertUri, ContentValues contentValues, String where, String[] whereArgs, String isReadValue) {
        if (isEventListEmpty) {
            contentValues.put("is_read", isReadValue);
            getActivity().getContentResolver().insert(alertUri, contentValues);
        } else {
            int updated_rows_count = getActivity().getContentResolver().update(alertUri, contentValues, where, whereArgs);
            if (updated_rows_count == 0) {
                contentValues.put("is_read", isReadValue);
                getActivity().getContentResolver().insert(alertUri, contentValues);
            }
        }
    }

    private void showEmptyScreen(boolean isShowed) {
        mEmptyScreen.setVisibility(isShowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the loading panel and requests the alerts. The callbacks below hide it again.
     */
    private void getData() {
        mLoader.setVisibility(View.VISIBLE);
        Model model = new Model(getActivity());


        mOnReceive = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // The reply can arrive after the fragment is detached. getActivity is then null
                // and the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                mLoader.setVisibility(View.GONE);
                try {

                    boolean isEventListEmpty = false;

                    // The table is counted once, before any insert, so every alert in this reply
                    // takes the same insert-or-update path.
                    Cursor cucek = getActivity().getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI, null, null, null, null);
                    if (cucek.getCount() == 0) {
                        isEventListEmpty = true;
                    }
                    cucek.close();


                    JSONObject dat = new JSONObject(data);
                    // The news field is read as a string and parsed again as an array.
                    JSONArray json = new JSONArray(dat.getString("news"));


                    // newsIds holds the returned ids in the same order as the placeholders of the
                    // delete below.
                    String[] newsIds = new String[json.length()];
                    for (int i = 0; i < json.length(); i++) {


                        // A JSONException from any alert jumps to the catch block, which skips the
                        // remaining alerts, the delete and the list reload.
                        manageAlerts(json.getJSONObject(i), isEventListEmpty);
                        // For two alerts with ids 5 and 9, the delete below uses the where clause
                        // "id_news NOT LIKE ? AND id_news NOT LIKE ?" with the arguments
                        // {"5","9"}, so every other stored alert is removed.
                        newsIds[i] = json.getJSONObject(i).getString("id_news");

                    }

                    // Remove stored alerts that are no longer returned by the server
                    getActivity().getContentResolver().delete(
                            TelrivikContract.AlertsEntry.CONTENT_URI,
                            TextUtils.join(" AND ", Collections.nCopies(json.length(), "id_news NOT LIKE ?")),
                            newsIds
                    );



                    // The adapter is created first, so mAdapter exists when onLoadFinished calls
                    // changeCursor.
                    setAdapter();

                    // initLoader creates loader 0 once and reuses it on later refreshes. Its
                    // results also drive the empty screen.
                    getLoaderManager().initLoader(0, null, AlertsListFragment.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        mOnFail = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the loader is hidden and the rows already stored are listed.
                mLoader.setVisibility(View.GONE);
                // This path does not start the loader, so the empty screen is not updated here.
                setAdapter();
                Log.d("Alerts", "nie mam danych");
            }
        };

        model.getAlerts(mOnReceive, mOnFail);

    }




    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same query and order as setAdapter, run off the UI thread by the loader.
        return new CursorLoader(
                getActivity(),
                TelrivikContract.AlertsEntry.CONTENT_URI,
                null,
                null,
                null,
                "date_instert DESC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor swaps in the new cursor and closes the one the adapter held before.
        mAdapter.changeCursor(data);
        // The empty screen is shown only when the loaded cursor has no rows.
        showEmptyScreen(data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
