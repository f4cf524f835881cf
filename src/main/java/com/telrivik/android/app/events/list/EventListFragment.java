/*
 * Shows one day's events as a list, filtered by track, room, favorites or a name search, using the
 * arguments that create stores. onActivityCreated reads those arguments and calls setAdapter.
 * setAdapter runs a direct content resolver query so the list fills at once, sets the action bar
 * title for track and room lists, and starts a loader whose id records the active filter.
 * onCreateLoader rebuilds the matching query from that id. onLoadFinished swaps in the loaded
 * cursor, toggles the empty views and scrolls to the event running now. Adapter callbacks make the
 * parent EventPagerFragment refresh or open a vote dialog.
 */
package com.telrivik.android.app.events.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.vote.VoteDialogFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EventsListCursorAdapter.OnLastEventRemovedListener, EventsListCursorAdapter.OnShowVoteDialogEventListener {

    private static final String KEY_STARTDATE = "KEY_STARTDATE";
    private static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    private static final String KEY_ID_ROOM = "KEY_ID_ROOM";
    public static final String KEY_SHOW_SEARCH = "KEY_SHOW_SEARCH";
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";
    public static final String KEY_SEARCH_STRING = "KEY_SEARCH_STRING";

    /**
     * A track or room id of 0 means no filter on it. If both are nonzero, setAdapter ignores both
     * and falls through to the favorites, search or all-events branch. startDate must not be null,
     * or onActivityCreated throws.
     */
    public static EventListFragment create(String startDate, long id_track, long id_room, boolean showFavorites, boolean showSearch, String searchString) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STARTDATE, startDate);
        bundle.putLong(KEY_ID_TRACK, id_track);
        bundle.putLong(KEY_ID_ROOM, id_room);
        bundle.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        bundle.putBoolean(KEY_SHOW_SEARCH, showSearch);
        bundle.putString(KEY_SEARCH_STRING, searchString);


        EventListFragment f = new EventListFragment();
        f.setArguments(bundle);
        return f;
    }

    private String mDay;
    private EventsListCursorAdapter mAdapter;
    private long mTrackId;
    private long mRoomId;
    private boolean mShowFavorites;
    private boolean mShowSearch;
    /**
     * Static, so it is shared by every instance of this fragment. Each onActivityCreated or update
     * overwrites it, and the last write decides the search text that every instance's
     * onCreateLoader uses.
     */
    private static String SEARCH_QUERY = "";
    private ActionBar toolbar;
    private AppCompatSpinner spinner;
    private ListView mListView;
    private int mLoaderId;
    private View mHeader;
    private ViewStub mEmptyView;
    private ViewStub mEmptySearchView;
    Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_event_list, container, false);
        toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);


        mListView = (ListView) view.findViewById(R.id.eventsList);

        // The header takes list position 0, so each list position is one ahead of its adapter
        // position. The click handler and updateListRow both correct for this offset.
        mHeader = inflater.inflate(R.layout.listview_small_header_placeholder, mListView, false);
        mListView.addHeaderView(mHeader);

        mEmptyView = (ViewStub) view.findViewById(R.id.empty);
        mEmptySearchView = (ViewStub) view.findViewById(R.id.emptySearch);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored. List position 3 maps to adapter item 2,
                // and column 1 of that row is passed as the event id to the details screen.
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    String id_event = mAdapter.getItem(position - 1).getString(1);
                    intent.putExtra("KEY_ID_EVENT", id_event);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDay = getArguments().getString(KEY_STARTDATE);
        mTrackId = getArguments().getLong(KEY_ID_TRACK);
        mRoomId = getArguments().getLong(KEY_ID_ROOM);
        mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES);
        mShowSearch = getArguments().getBoolean(KEY_SHOW_SEARCH);
        SEARCH_QUERY = getArguments().getString(KEY_SEARCH_STRING);
        // The day is the only required argument, since every query and the date check in
        // updateListRow read it.
        if (mDay == null) throw new IllegalStateException(
                "Nie podałeś dnia z którego mam pokazać ulubione wydarzenia");

        setAdapter();


    }

    /**
     * Only stores the values and does not requery or restart the loader. They take effect where
     * they are read later: SEARCH_QUERY in onCreateLoader for loader 3, mShowSearch in
     * onLoadFinished, and all three in the next setAdapter call.
     */
    public void update(Boolean showFavorites, Boolean showSearch, String query) {
        mShowFavorites = showFavorites;
        mShowSearch = showSearch;
        SEARCH_QUERY = query;
    }

    private void setAdapter() {
        boolean showTracks = false;
        Cursor cursor = null;
        // Chooses the filter and loader id. A track-only filter uses 0, room-only uses 4,
        // favorites uses 2, search uses 3 and everything else uses 1. For example, track 5 with
        // room 0 queries by track, uses loader 0 and leaves showTracks false.
        if(mTrackId != 0 && mRoomId == 0) {

            cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "events.start_date LIKE ? AND events.id_track LIKE ? ",
                    new String[]{mDay, String.valueOf(mTrackId)},
                    "events.start_datetime");

            // The title comes from the first row, so it must be moved there before reading. A day
            // without events of this track leaves the title as it is.
            if(cursor != null && cursor.getCount() > 0) {
                // A day with no events for this track leaves the title as it is, because the
                // cursor is then empty.
                cursor.moveToFirst();
                toolbar.setTitle(cursor.getString(cursor.getColumnIndex("track_name")));
            }
            // This id must match the numbering in onCreateLoader, which picks its query from
            // mLoaderId alone.
            mLoaderId = 0;

        } else if(mTrackId == 0 && mRoomId != 0 ) {
            cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "events.start_date LIKE ? AND events.id_room LIKE ? ",
                    new String[]{mDay, String.valueOf(mRoomId)},
                    "events.start_datetime");
            // Same as the track branch: the room name from the first row becomes the title only
            // when the room has events that day.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                toolbar.setTitle(cursor.getString(cursor.getColumnIndex("room_name")));
            }
            mLoaderId = 4;
        } else {
            if (!mShowFavorites) {
                if(!mShowSearch) {
                    //pokaz wszystkie wydarzenia
                    cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                            null,
                            "start_date LIKE ? ",
                            new String[]{mDay},
                            "start_datetime");
                    // Day-wide lists pass true to the adapter. Track and room lists leave it
                    // false.
                    showTracks = true;
                    mLoaderId = 1;
                } else {
                    cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                            null,
                            "start_date LIKE ? AND name LIKE ? ",
                            new String[]{mDay, "%" + SEARCH_QUERY + "%"},
                            "start_datetime");
                    showTracks = true;
                    mLoaderId = 3;
                }
            } else {
                // A screen view is sent to analytics each time setAdapter runs in favorites mode.
                Tracker t = App.getGaTracker();
                t.setScreenName("Android: Schedule Favorites");
                t.send(new HitBuilders.AppViewBuilder().build());

                cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null,
                        "start_date LIKE ? AND is_favorite LIKE ? ",
                        new String[]{mDay, "1"},
                        "start_datetime");
                // Favorites are rows whose is_favorite field matches "1".
                mLoaderId = 2;
                showTracks = true;

            }
        }


        // The adapter and loader are set up only when the query returns a cursor.
        if (cursor != null) {

            mAdapter = new EventsListCursorAdapter(getActivity(), cursor, showTracks, this, this);

            mListView.setAdapter(mAdapter);





            // initLoader reuses an existing loader with this id or calls onCreateLoader. The
            // loader's cursor later replaces the one from the direct query above.
            getLoaderManager().initLoader(mLoaderId, null, this);

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A nested choice on mLoaderId: 0 is track, 1 is all events, 3 is search, 4 is room, and
        // any other id (2) is favorites. For id 3 with an empty SEARCH_QUERY, no loader is created
        // and null is returned.
        return (mLoaderId == 0) ?
                new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null, "events.start_date LIKE ? AND events.id_track LIKE ? ", new String[]{mDay, String.valueOf(mTrackId)},
                        "events.start_datetime") : (mLoaderId == 1) ?
                new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null, "start_date LIKE ? ", new String[]{mDay},
                        "start_datetime") : (mLoaderId == 3) ?
                (SEARCH_QUERY.length() > 0) ? new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null, "start_date LIKE ? AND name LIKE ? ", new String[]{mDay, "%" + SEARCH_QUERY + "%"},
                        "start_datetime") : null : (mLoaderId == 4) ?

                new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null, "events.start_date LIKE ? AND events.id_room LIKE ? ", new String[]{mDay, String.valueOf(mRoomId)},
                        "events.start_datetime") :
                new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                        null, "start_date LIKE ? AND is_favorite LIKE ? ", new String[]{mDay, "1"},
                        "start_datetime");
    }


    //udpdate listview row to actual event
    private void updateListRow() {

        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        Date now = calendar.getTime();
        int tzOffset = tz.getOffset(now.getTime());

        // Whole days since the epoch after subtracting the zone offset. Integer division already
        // drops the fraction, so Math.floor below changes nothing.
        long today = ((calendar.getTimeInMillis() - tzOffset)/86400000L);
        Log.d("!XD", "mDay" + mDay);
        // The day's midnight timestamp shifted by the same offset. Dividing it by 86400000 gives
        // the day count compared with today.
        long startDay = (Utils.getTimeStamp(mDay + " 00:00:00") + tzOffset);
        long endDay = startDay + 86400000;
        long currentTime = calendar.getTimeInMillis();

        // Auto-scrolling happens only when the list shows the current day.
        if(Math.floor(today) == Math.floor(startDay/86400000L)) {
            for(int i = 0; i < mAdapter.getCount(); i++) {
                Cursor c = mAdapter.getItem(i);
                long startQuestionTime = Utils.getTimeStamp(c.getString(c.getColumnIndex("start_datetime")));
                long endQuestionTime = Utils.getTimeStamp(c.getString(c.getColumnIndex("end_datetime")));

                // Every event in progress sets the selection, so the last such row in cursor order
                // wins. i+1 skips the header.
                if (currentTime > startQuestionTime &&  currentTime < endQuestionTime) {
                    mListView.setSelection(i+1);
                }
            }
        }


    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Search results and normal lists each use their own empty stub, shown only when the
        // loaded cursor has no rows.
        if (mShowSearch) {
            mEmptySearchView.setVisibility(data.getCount() != 0 ? View.GONE : View.VISIBLE);
        } else {
            mEmptyView.setVisibility(data.getCount() != 0 ? View.GONE : View.VISIBLE);
        }
        // Replaces the cursor from setAdapter's direct query with the loader's. The adapter is
        // then set again on the list.
        mAdapter.changeCursor(data);
        mListView.setAdapter(mAdapter);
        // Auto-scrolling is skipped for the "tutorial" day value and for favorites lists.
        if(!mDay.equals("tutorial") && !mShowFavorites) {
            updateListRow();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops holding the loader's data once the loader resets.
        mAdapter.changeCursor(null);
    }

    /**
     * Both pager callbacks cast getParentFragment, so this fragment must be hosted inside an
     * EventPagerFragment, or a ClassCastException is thrown.
     */
    @Override
    public void onLastEventRemoved() {
        ((EventPagerFragment) getParentFragment()).refreshPager();
    }


    @Override
    public void onUpdate() {
        ((EventPagerFragment) getParentFragment()).refreshPager();
    }

    /**
     * Opens the vote dialog for the given event id using an empty fragment tag.
     */
    @Override
    public void OnShowVoteDialogEvent(String id_event) {
        FragmentManager fm = getFragmentManager();
        VoteDialogFragment eventDialogFragment = VoteDialogFragment.newInstance(id_event);
        eventDialogFragment.show(fm, "");
    }

}
