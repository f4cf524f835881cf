/*
 * Shows conference events in a ViewPager with one page per day, filtered by track, by room, by
 * favorites or by search text, depending on the factory arguments. onActivityCreated reads those
 * arguments and the track and room lists stored in shared preferences, then builds the filter
 * drawer. It either fetches fresh events from the server first, when the fragment is tagged
 * TAG_NOTIFICATION, or builds the pager straight from the content provider. setAdapter turns
 * EventsDaysEntry rows into day labels for EventsPagerAdapter, and updateListColumn then moves to
 * today's page while the conference runs. The search action swaps a text box into the action bar
 * and forwards typed text to the host's OnSearchListener; closing it replaces this fragment with
 * an unfiltered one.
 */
package com.telrivik.android.app.events.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} showing the event days in a pager.
 */
public class EventPagerFragment extends Fragment {

    /**
     * Keys for the fragment arguments; the intents started from the filter drawer reuse
     * KEY_ID_ROOM, KEY_ROOM_COLOR and KEY_ID_TRACK for their extras.
     */
    public static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    public static final String KEY_ID_ROOM = "KEY_ID_ROOM";
    public static final String KEY_ROOM_COLOR = "KEY_ROOM_COLOR";
    /**
     * Placeholder day label, used as the only page when the day query returns no rows.
     */
    public static final String KEY_DAY_TUTORIAL = "tutorial";
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";
    public static final String KEY_SHOW_SEARCH = "KEY_SHOW_SEARCH";
    public static final String KEY_SEARCH_STRING = "KEY_SEARCH_STRING";

    /**
     * Zero means "no track filter"; setAdapter tests mTrackId and mRoomId against 0 to pick its
     * query.
     */
    private long mTrackId = 0;
    private long mRoomId = 0;
    /**
     * Holds an integer in string form, because setAdapter passes it to Integer.parseInt in room
     * mode on non-custom builds.
     */
    private String mRoomColor = "";
    private boolean first_selection = true;
    private ViewPager mPager;
    private EventsPagerAdapter mAdapter;
    /**
     * Day labels last handed to the pager adapter, one per page.
     */
    private String[] mDays;
    private ViewStub mProgressBarVS;
    private DrawerLayout drawer;
    private AppCompatSpinner spinner;
    private ActionBar toolbar;
    private ListView filtersListView;
    private Button filterButton, cancelButton;
    private FilterArrayAdapter filterArrayAdapter;
    private Resources.Theme theme;
    /**
     * JSON strings built by configureMenu; mTracks and mRooms start with an "all" entry of id 0,
     * while mFilters mixes header rows (type 2) with rooms (type 0) and tracks (type 1).
     */
    private ArrayList<String> mTracks, mRooms, mFilters;
    /**
     * Parsed from the "tracks" and "rooms" preferences; each stays an empty array when its
     * preference is missing or does not parse.
     */
    private JSONArray mTracksArray, mRoomsArray, mFiltersArray;
    private MenuItem mSearchAction;
    /**
     * Decides whether the search menu item opens or closes the search bar.
     */
    private boolean mSearchOpened;
    private Drawable mIconOpenSearch;
    private Drawable mIconCloseSearch;
    private EditText mSearchEt;
    /**
     * Text matched against event names in search mode, read from the arguments and cleared by
     * closeSearchBar.
     */
    private String mSearchString;
    private int mSearchCursor;
    /**
     * True when the fragment was created to show search results (KEY_SHOW_SEARCH).
     */
    private boolean mSearch;
    /**
     * The host activity, stored in onAttach; performSearch sends every query to it.
     */
    private OnSearchListener mListener;
    boolean mShowFavorites;
    private NavigationView filtersView;
    /**
     * Latest text typed in the search box; delayed search runnables read it when they run, not
     * when they are posted.
     */
    private String mSearchQuery;

    public EventPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param roomId id of the room
     * @param color  color of the title bar
     * @return A new instance of fragment EventPagerFragment.
     */
    public static EventPagerFragment newRoomInstance(long roomId, boolean showFavorites, boolean showSearch, String searchString, String color) {
        // Room mode: KEY_ID_TRACK is left out, so it reads as 0. The color must be an integer
        // string, because setAdapter parses it when it colors the RoomActivity bar.
        Bundle args = new Bundle();
        args.putLong(KEY_ID_ROOM, roomId);
        args.putString(KEY_ROOM_COLOR, color);
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        args.putBoolean(KEY_SHOW_SEARCH, showSearch);
        args.putString(KEY_SEARCH_STRING, searchString);

        EventPagerFragment fragment = new EventPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param trackId id of the track
     * @return A new instance of fragment EventPagerFragment.
     */
    public static EventPagerFragment newInstance(long trackId, boolean showFavorites, boolean showSearch, String searchString) {
        // Track mode needs no color argument, because setAdapter reads the track color from the
        // provider.
        Bundle args = new Bundle();
        args.putLong(KEY_ID_TRACK, trackId);
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        args.putBoolean(KEY_SHOW_SEARCH, showSearch);
        args.putString(KEY_SEARCH_STRING, searchString);

        EventPagerFragment fragment = new EventPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search and filter menu appears only when the search feature flag is on and favorites
        // are not being shown. onCreateView enables the options menu only for a MainActivity host.
        if (getResources().getBoolean(R.bool.c_search_events) && !mShowFavorites) {
            inflater.inflate(R.menu.search_with_filter, menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item acts as a toggle between the open and the closed search bar.
        if (item.getItemId() == R.id.search && getActivity()!=null) {
            if (mSearchOpened) {
                closeSearchBar();
            } else {
                openSearchBar();
            }
            return true;
        } else if (item.getItemId() == R.id.filter) {
            if (filtersView!=null)
                drawer.openDrawer(filtersView);

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Kept so that the open and close methods can swap its icon; it is null when the inflated
        // menu has no search item.
        mSearchAction = menu.findItem(R.id.search);

        // A fragment created for search results starts with the bar in its open state.
        if (mSearch) {
            updateOpenBar();
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only sets the flags, the close icon and custom view display. Unlike openSearchBar, it
     * inflates no layout and attaches no watcher, so the action bar keeps whatever custom view it
     * already holds and mSearchEt is left as it was.
     */
    private void updateOpenBar() {
        mSearchOpened = true;
        mSearchAction.setIcon(mIconCloseSearch);
        toolbar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Does nothing without an action bar. Each call inflates a fresh layout_search and attaches a
     * new SearchWatcher, then focuses the box and asks for the soft keyboard.
     */
    private void openSearchBar() {

        if(toolbar!=null) {
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setCustomView(R.layout.layout_search);
            mSearchEt = (EditText) toolbar.getCustomView().findViewById(R.id.searchET);
            mSearchEt.addTextChangedListener(new EventPagerFragment.SearchWatcher());
            mSearchEt.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);
            mSearchAction.setIcon(mIconCloseSearch);
            mSearchOpened = true;
        }

    }

    /**
     * Each change that leaves more than two characters posts a search 150 ms later on the UI
     * thread's looper. Every qualifying keystroke posts its own runnable, and each one reads
     * mSearchQuery only when it runs. For example, typing "conf" quickly skips "c" and "co", then
     * posts twice for "con" and "conf", and both posts search "conf" if they run after the last
     * keystroke.
     */
    private class SearchWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
            mSearchQuery = text.toString();
            if (text.length() > 2) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performSearch(mSearchQuery);
                    }

                }, 150);
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * No query happens here; the host activity receives the text and decides what to show.
     */
    private void performSearch(String searchQuery) {
        mListener.onSearch(searchQuery);
    }

    /**
     * Hides the keyboard only if a search box was ever created, resets the bar and the search
     * state, then swaps in an unfiltered pager. mSearchAction must already be set by
     * onPrepareOptionsMenu.
     */
    private void closeSearchBar() {
        if (mSearchEt != null) {
            mSearchEt.clearFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
        }
        toolbar.setDisplayShowCustomEnabled(false);
        mSearchOpened = false;
        mSearchAction.setIcon(mIconOpenSearch);
        mSearch = false;
        mSearchString = null;

        resetCursor();
    }

    /**
     * Replaces this fragment in contentContainer with newInstance(0, false, false, null), which
     * shows all events with no search and no favorites filter.
     */
    private void resetCursor() {
        Fragment fragment = EventPagerFragment.newInstance(0, false, false, null);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment)
                .commit();
    }

    /**
     * Most views are looked up in the activity, not in root, so they are null when the host layout
     * lacks them; this is why drawer and filtersView are checked before use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_events_pager, container, false);

        // The options menu, and with it the search bar, is only offered inside MainActivity when
        // the search flag is on.
        if(getActivity() instanceof MainActivity && getResources().getBoolean(R.bool.c_search_events)){
            setHasOptionsMenu(true);
        }

        first_selection = true;

        toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        filtersView = (NavigationView) getActivity().findViewById(R.id.filter_view);
        filtersListView = (ListView) getActivity().findViewById(R.id.filterListView);
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        // Unlocks the filter drawer so that it can be swiped open as well as opened from the menu.
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, filtersView);
        }

        filterButton = (Button) getActivity().findViewById(R.id.filterButton);

        cancelButton = (Button) getActivity().findViewById(R.id.cancelButton);


        mPager = (ViewPager) root.findViewById(R.id.eventListPager);
        mProgressBarVS = (ViewStub) root.findViewById(R.id.emptyProgress);
        // Making the ViewStub visible inflates the progress view; setAdapter sets it to GONE once
        // a cursor gives the pager its days.
        mProgressBarVS.setVisibility(View.VISIBLE);

        // Swapped on the search item by openSearchBar, updateOpenBar and closeSearchBar.
        mIconOpenSearch = getResources().getDrawable(R.drawable.ic_search);
        mIconCloseSearch = getResources().getDrawable(R.drawable.ic_message_cancel);

        return root;
    }

    /**
     * The host must implement OnSearchListener, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mListener = (OnSearchListener) activity;
    }

    /**
     * The order matters here: the preference arrays and the arguments must be loaded before
     * configureMenu and setAdapter read mTracksArray, mShowFavorites and the id filters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Google Analytics
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule List");
        t.send(new HitBuilders.AppViewBuilder().build());


        // Empty defaults keep the later length() checks working. new JSONArray("") throws
        // JSONException when a preference is missing, and the catch below leaves the default in
        // place.
        mTracksArray = new JSONArray();
        mRoomsArray = new JSONArray();
        mFiltersArray = new JSONArray();
        try {
            mTracksArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tracks", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mRoomsArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("rooms", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Without arguments, the field defaults stand: no track or room, no favorites, no search,
        // and a null search string.
        if (getArguments() != null) {
            mTrackId = getArguments().getLong(KEY_ID_TRACK, 0);
            mRoomId = getArguments().getLong(KEY_ID_ROOM, 0);
            mRoomColor = getArguments().getString(KEY_ROOM_COLOR, "");
            mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES, false);
            mSearch = getArguments().getBoolean(KEY_SHOW_SEARCH, false);
            mSearchString = getArguments().getString(KEY_SEARCH_STRING, null);
        }

        // The filter drawer is only filled in MainActivity when stored tracks exist and favorites
        // are not shown.
        if (getActivity() != null && getActivity() instanceof MainActivity && mTracksArray.length() > 0 && !mShowFavorites) {

            configureMenu();
        }

        // The toolbar spinner stays visible only in favorites mode.
        if (spinner != null && !mShowFavorites) {
            spinner.setVisibility(View.INVISIBLE);
        }

        // A notification-tagged instance first refreshes the stored events from the server, and
        // its success callback builds the pager. Other instances build the pager from stored data
        // right away and, outside favorites mode, jump to today's page.
        if (getTag()!=null && getTag().equals("TAG_NOTIFICATION")){
            getEventData();
        } else {
            setAdapter();

            if(!mShowFavorites)
                updateListColumn();
        }
    }

    /**
     * Model.getEvents calls back with the raw JSON array of events. On success, saveFavourites
     * runs before clearEvents deletes any rows; each event is then upserted, track colors are set,
     * and the pager is rebuilt. The failure listener is empty, so on failure setAdapter is never
     * called and the progress view stays up.
     */
    private void getEventData(){
        Model model = new Model(getActivity());
        OnDataReceivedListener<String> onEventsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String result) {
                try {

                    JSONArray jsonArray = new JSONArray(result);
                    //Clearing database.
                    ContentLoaderActivity.saveFavourites(getActivity());
                    clearEvents(jsonArray);

                    for(int i = 0; i < jsonArray.length(); ++i) {
                        addEvent(jsonArray.getJSONObject(i));
                    }
                    ContentLoaderActivity.setTrackColors(getActivity());

                    setAdapter();
                    updateListColumn();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        OnDataFailureListener onEventsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        };

        model.getEvents(onEventsReceived,  onEventsFailed);
    }

    private void clearEvents(JSONArray data) throws JSONException {

        // An empty response leaves the stored events, tracks and links in place rather than wiping
        // them. A non-empty one removes the events it no longer lists, so that addEvent updates
        // the others, and replaces the tracks and links before addEvent runs.
        if(data.length() > 0){
            // Builds one "?" placeholder per event, so the ids bind as arguments. For example,
            // three events give marks "?,?,?" and ids holding their three id_event values as
            // strings.
            String[] ids = new String[data.length()];
            String marks = "?";
            for (int i = 0; i < ids.length; i++) {
                ids[i] = String.valueOf(data.getJSONObject(i).getLong("id_event"));
                if (i > 0) marks += ",?";
            }
            // Deletes only events missing from the response. Tracks and event–speaker links are
            // emptied completely, because addEvent writes them again for every listed event.
            getContext().getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, "id_event NOT IN (" + marks + ")", ids);
            getContext().getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
            getContext().getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
        }

    }

    private void addEvent(JSONObject json) throws JSONException {
        // A missing id_track or id_room leaves id 0 and an empty name; a name is only read when
        // its id is present.
        long id_track = 0;
        String track_name = "";
        if(!json.isNull("id_track")) {
            id_track = json.getLong("id_track");
            if(!json.isNull("track_name"))
                track_name = json.getString("track_name");
        }
        long id_room = 0;
        String room_name = "";
        if(!json.isNull("id_room")) {
            id_room = json.getLong("id_room");
            if(!json.isNull("room_name"))
                room_name = json.getString("room_name");
        }


        //Checking for existing favorite event.
        String favoritesEvents = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("KEY_FAVOURITE_EVENTS", "");
        long eventId = json.getLong("id_event");
        // Stored as 0 or 1, which setAdapter's favorites query matches with "is_favorite LIKE 1".
        // Both spaces around the id are required, so id 1 cannot match inside 12, and the appended
        // space lets the last id in the list match.
        int is_favorite = 0;
        // An event counts as a favorite when its id is one of the space-separated ids of the stored
        // favorites string. The flag is recomputed on every refresh from that preference.
        if ((favoritesEvents + " ").contains(" " + eventId + " ")) {
            is_favorite = 1;
        }

        // JSON nulls become empty strings, so every column gets a value even for sparse server
        // records.
        ContentValues eventValues = new ContentValues();
        eventValues.put("id_event", json.getLong("id_event"));
        eventValues.put("name", json.isNull("event_name")?"":json.getString("event_name"));
        eventValues.put("description", json.isNull("event_description")?"":json.getString("event_description"));
        eventValues.put("start_date", json.isNull("readable_start_date")?"":json.getString("readable_start_date"));
        eventValues.put("start_datetime", json.isNull("start_datetime")?"":json.getString("start_datetime"));
        eventValues.put("end_datetime", json.isNull("end_datetime")?"":json.getString("end_datetime"));
        // The server's is_poll_active is stored as has_polls, a string that defaults to "false".
        eventValues.put("has_polls", json.isNull("is_poll_active")?"false":json.getString("is_poll_active"));
        eventValues.put("is_favorite", is_favorite);
        eventValues.put("id_room", id_room);
        eventValues.put("room_name", room_name);
        eventValues.put("facility_name", json.isNull("facility_name")?"":json.getString("facility_name"));
        eventValues.put("id_track", id_track);
        // An event that already exists is rewritten with is_read "true" on every refresh.
        eventValues.put("is_read", "true");

        // Update first, then insert when no row matched; this upserts by id_event. LIKE against
        // the id's decimal text matches only that id, because the pattern has no wildcards.
        int updatedRows = getActivity().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, eventValues, "id_event LIKE ? ", new String[]{String.valueOf(json.getLong("id_event"))});

        // Events that were not stored yet are inserted as unread.
        if(updatedRows == 0){
            eventValues.put("is_read", "false");
            getActivity().getContentResolver().insert(TelrivikContract.EventsEntry.CONTENT_URI, eventValues);
        }

        // The event's track and speaker links go back into the tables clearEvents emptied.
        ContentValues trackValues = new ContentValues();
        trackValues.put("id_track", id_track);
        trackValues.put("track_name", track_name);
        // Uses the same upsert for the event's track, so a track shared by many events is inserted
        // once and updated afterwards. Events without a track write a row with id_track 0 and an
        // empty name.
        if (getActivity().getContentResolver().update(TelrivikContract.TracksEntry.CONTENT_URI, trackValues, "id_track LIKE ? ", new String[]{String.valueOf(id_track)}) == 0)
            getActivity().getContentResolver().insert(TelrivikContract.TracksEntry.CONTENT_URI, trackValues);
        // optJSONArray returns null when "speakers" is absent or is not an array, and the loop
        // condition then skips the loop. Each speaker's id_user is linked to this event.
        JSONArray speakers = json.optJSONArray("speakers");
        for (int i = 0; speakers != null && i < speakers.length(); i++) {
            ContentValues link = new ContentValues();
            link.put("id_event", eventId);
            link.put("id_speaker", speakers.getJSONObject(i).getLong("id_user"));
            getActivity().getContentResolver().insert(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, link);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Chooses the page for today, taking the page index as the number of whole days since the
     * conference start. For example, 36 hours after the start, sec is 129600, which gives 1.5 days
     * and so page 1. Outside the start–end window, the pager stays where setAdapter left it.
     */
    private void updateListColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();

        long start_unix = Utils.getTimeStamp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("KEY_CONFERENCE_START_DATE", ""));
        long stop_unix = Utils.getTimeStamp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("KEY_CONFERENCE_END_DATE", ""));
        long current_unix = calendar.getTimeInMillis();

        if (current_unix > start_unix && current_unix < stop_unix) {
            int sec = (int) (current_unix - start_unix) / 1000;
            final int current_day = (sec / 60 / 60) / 24;
            mPager.setCurrentItem(current_day, true);
        }
    }


    /**
     * Builds the track, room and filter lists from the stored arrays. Stored entries with id 0 are
     * skipped so that they do not repeat the "all" entry added first.
     */
    private void configureMenu() {
        toolbar.setTitle("");
        //Configuring tracks
        mTracks = new ArrayList<>();
        JSONObject allTrack = new JSONObject();

        try {
            allTrack.put("id_track", 0);
            allTrack.put("track_name", getResources().getString(R.string.all_tracks));
            allTrack.put("track_color", getResources().getColor(R.color.c_first_color));

            mTracks.add(allTrack.toString());
            for (int i = 0; i < mTracksArray.length(); i++) {
                JSONObject track = mTracksArray.getJSONObject(i);

                if (track.getInt("id_track") != 0)
                    mTracks.add(track.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Configuring Rooms
        mRooms = new ArrayList<>();
        JSONObject allRooms = new JSONObject();

        try {
            allRooms.put("id_room", 0);
            allRooms.put("room_name", getResources().getString(R.string.all_rooms));
            allRooms.put("room_color", getResources().getColor(R.color.c_first_color));

            mRooms.add(allRooms.toString());
            for (int i = 0; i < mRoomsArray.length(); i++) {
                JSONObject room = mRoomsArray.getJSONObject(i);
                if (room.getInt("id_room") != 0)
                    mRooms.add(room.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Configuring Filters
        mFilters = new ArrayList<>();
        JSONObject filterJson = new JSONObject();

        try {
            // The filter rows are single-quoted JSON text, which org.json's lenient parser accepts
            // when the click handler reads them back. A "Rooms" header (type 2) comes before the
            // room rows (type 0).
            mFilters.add("{'id':'0', 'name':'" + getString(R.string.rooms) + "', 'color':'0', 'type':'2'}");
            for(int i = 0; i < mRoomsArray.length(); i++) {
                JSONObject object = mRoomsArray.getJSONObject(i);

                if (object.getInt("id_room") != 0) {

                    String filter = "{'id':'" + object.getString("id_room") + "', 'name':'" + object.getString("room_name") + "', 'color':'" + object.getString("room_color") + "', 'type':'0'}";
                    mFilters.add(filter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The "Tracks" header and its rows (type 1) follow the rooms in the same list, so the
            // drawer shows rooms first.
            mFilters.add("{'id':'0', 'name':'" + getString(R.string.tracks) + "', 'color':'0', 'type':'2'}");
            for(int i = 0; i < mTracksArray.length(); i++) {
                JSONObject object = mTracksArray.getJSONObject(i);

                if (object.getInt("id_track") != 0) {

                    String filter = "{'id':'" + object.getString("id_track") + "', 'name':'" + object.getString("track_name") + "', 'color':'" + object.getString("track_color") + "', 'type':'1'}";
                    mFilters.add(filter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Setting adapters
        ArrayList<String> filters = new ArrayList<>(mFilters);
        filterArrayAdapter = new FilterArrayAdapter(getActivity(), filters);
        filtersListView.setAdapter(filterArrayAdapter);
        // A room row opens RoomActivity with its id and color, and a track row opens TrackActivity
        // with its id. Header rows start nothing. The drawer closes in every case, even after a
        // parse error.
        filtersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject object = new JSONObject(filterArrayAdapter.getItem(position).toString());
                    //room
                    if (object.get("type").toString().equals("0")) {
                        //Google Analytics
                        Tracker t = App.getGaTracker();
                        // Build and send an Event.
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Android")
                                .setAction("Change Room Action")
                                .setLabel("Schedule")
                                .build());

                        Intent intent = new Intent(getActivity(), RoomActivity.class);
                        intent.putExtra(KEY_ID_ROOM, Long.valueOf(object.get("id").toString()));
                        intent.putExtra(KEY_ROOM_COLOR, object.get("color").toString());
                        startActivity(intent);
                    } else if (object.get("type").toString().equals("1")) {
                        //Google Analytics
                        Tracker t = App.getGaTracker();
                        // Build and send an Event.
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Android")
                                .setAction("Change Track Action")
                                .setLabel("Schedule")
                                .build());

                        Intent intent = new Intent(getActivity(), TrackActivity.class);
                        intent.putExtra(KEY_ID_TRACK, Long.valueOf(object.get("id").toString()));
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                drawer.closeDrawer(filtersView);
            }
        });


    }


    /**
     * Picks one day cursor by mode (track, all or search, favorites), and a room id then replaces
     * it. Each row gives one page labeled by start_date, and an empty result gives the single
     * tutorial page. It returns false only when the provider gives a null cursor; the pager is
     * then left unchanged and the progress view stays. Track mode needs a TrackActivity host, and
     * room mode a RoomActivity host.
     */
    private boolean setAdapter() {

        Cursor cursor = null;
        if (mTrackId != 0) {
            cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null, "events.id_track LIKE ? ", new String[]{String.valueOf(mTrackId)}, null);
            //Query for getting track info.
            Cursor trackCursor = getActivity().getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null, "id_track LIKE ?", new String[]{String.valueOf(mTrackId)}, null);
            // moveToFirst only runs when a row exists, and the color read below is guarded by the
            // same count.
            if (trackCursor.getCount() > 0) {
                trackCursor.moveToFirst();
            }

            // The stored track_color is an integer in string form. Custom builds, and a track with
            // no stored row, use the fixed action bar color instead.
            if(!getResources().getBoolean(R.bool.c_custom_app) && trackCursor.getCount() > 0)
                ((TrackActivity) getActivity()).setBackgroundColor(Integer.parseInt(trackCursor.getString(trackCursor.getColumnIndex("track_color"))));
            else
                ((TrackActivity) getActivity()).setBackgroundColor(getResources().getColor(R.color.c_actionbar));
            trackCursor.close();
        } else if (!mShowFavorites) {
             cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null, null, null, null);

            // Search mode replaces the all-days cursor with days of the events whose names contain
            // mSearchString, ordered by start_date.
            if (mSearch) {
                cursor.close();
                cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null,
                        "name LIKE ?", new String[]{"%" + mSearchString + "%"},
                        "start_date");
            }
        } else {
             // Favorites mode needs only the start_date column, because the page labels are all
             // this method reads.
             cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, new String[]{"start_date"}, "is_favorite LIKE ? ", new String[]{String.valueOf(1)}, null);
        }

        // In room mode, the cursor chosen above (mTrackId is 0 there) is closed and requeried for
        // the room's events, and the bar takes the room color from the arguments.
        if (mRoomId != 0) {
            cursor.close();
            cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null, "events.id_room LIKE ? ", new String[]{String.valueOf(mRoomId)}, null);
            if(!getResources().getBoolean(R.bool.c_custom_app))
                ((RoomActivity) getActivity()).setBackgroundColor(Integer.parseInt(mRoomColor));
            else
                ((RoomActivity)getActivity()).setBackgroundColor(getResources().getColor(R.color.c_actionbar));
        }

        if (cursor != null) {

            String[] days;
            if (cursor.getCount() > 0) {
                days = new String[cursor.getCount()];
                int i = 0;
                // A new cursor sits before its first row, so moveToNext visits every row and fills
                // days in order.
                while (cursor.moveToNext()) {
                    days[i++] = cursor.getString(cursor.getColumnIndex("start_date"));
                }
            } else {
                days = new String[]{KEY_DAY_TUTORIAL};
            }
            cursor.close();
            mDays = days;
            // The adapter gets the same filters and search string along with the day labels.
            mAdapter = new EventsPagerAdapter(getChildFragmentManager(), days, mTrackId, mRoomId, mShowFavorites, mSearch, mSearchString);
            mPager.setAdapter(mAdapter);
            // The progress view is hidden only once the pager has an adapter.
            mProgressBarVS.setVisibility(View.GONE);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets other code requery the provider and rebuild the pager adapter. Unlike
     * onActivityCreated, it does not jump to today's page.
     */
    public void refreshPager() {
        setAdapter();
    }

    /**
     * Contract for the host activity: onAttach casts the activity to it, and typed searches are
     * delivered through onSearch.
     */
    public interface OnSearchListener {
        void onSearch(String query);
    }




}
