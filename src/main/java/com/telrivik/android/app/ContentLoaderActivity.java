/*
 * Downloads a conference's content through a fixed chain of asynchronous module requests, stores
 * each response in content-provider tables or default shared preferences, then marks the content
 * loaded and opens MainActivity. The chain runs about, events, speakers, sponsors, places,
 * documents, galleries, contest, alerts, exhibitors, products and offers, and each success
 * callback starts the next request. After each module succeeds, its LoadedModules value is kept in
 * mLoadedModulesCounter and under KEY_LAST_MODULE_LOADED. Every request failure opens
 * LoaderErrorAlertDialog, and a retry resumes through restartLoadingFromModule. Favourite flags
 * for events and speakers are copied to preferences before loading starts and reapplied as those
 * rows are rebuilt. Rows are written through updateOrInsert or updateOrInsertAlert, which insert
 * directly when the table began empty.
 */
package com.telrivik.android.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.exhibitors.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress lives in instance fields. mLoadedModulesCounter is the only field also mirrored to
 * preferences, so a retry inside this activity reads the field, while a new launch always begins
 * again with the about module.
 */
public class ContentLoaderActivity extends Activity {

    /**
     * Numbers the modules in the order the chain runs them. A stored value means that module was
     * the last to finish, and restartLoadingFromModule maps it to the next request: for example,
     * LOADED_PLACES (5) resumes with documents.
     */
    public interface LoadedModules {
        int NOTHING_LOADED = 0;
        int LOADED_ABOUT = 1;
        int LOADED_EVENTS = 2;
        int LOADED_SPEAKERS = 3;
        int LOADED_SPONSORS = 4;
        int LOADED_PLACES = 5;
        int LOADED_DOCUMENTS = 6;
        int LOADED_GALLERY = 7;
        int LOADED_CONTEST = 8;
        int LOADED_ALERTS = 9;
        int LOADED_EXHIBITORS = 10;
        int LOADED_PRODUCTS = 11;
        int LOADED_OFFERS = 12;
    }

    /**
     * Set to true only in loadingDataFinished. onCreate tests it to skip loading entirely.
     * Declining a retry does not set it, so the next launch loads again.
     */
    public static final String KEY_CONTENT_LOADED = "KEY_CONTENT_LOADED";
    /**
     * Written after every module's success. getConferenceData reads it back right after the about
     * callback has committed LOADED_ABOUT.
     */
    public static final String KEY_LAST_MODULE_LOADED = "KEY_LAST_MODULE_LOADED";

    private final int MODULES_COUNT = 13;
    /**
     * Added to the progress bar twice for most modules, before the request and again on receipt,
     * and once for documents and galleries. Over the twelve modules that is 22 steps, or 66
     * points, before loadingDataFinished sets the bar to 100. Retries add further steps.
     */
    private float mProgressStep = 3.0F;

    private ProgressBar mProgressBar;
    private TextView mProgressInfo;
    private TextView mName;
    private TextView mDate;
    private ImageView mBackgroundIV;

    private boolean mIsOraniserLogoNecessary;
    private boolean mHideTelrivik;
    private ImageView mAdditionalLogo;
    private ImageView mTelrivikLogo;

    /**
     * Filled from the room and track tables and saved as JSON text under "rooms" and "tracks".
     * getEventsData replaces both with empty arrays, so a retried events load does not append to
     * the previous lists.
     */
    private JSONArray mRoomsArray;
    private JSONArray mTrackArray;
    /**
     * In-memory copy of the last completed LoadedModules value. Only success paths raise it, so
     * after a failure it still names the module before the failing one, which is where a retry
     * resumes.
     */
    private int mLoadedModulesCounter = 0;
    /**
     * Preference key for the space-separated list of favourite event ids. saveFavourites writes it
     * and getEventsData reads it; the speakers key below works the same way.
     */
    public static final String KEY_FAVOURITE_EVENTS = "KEY_FAVOURITE_EVENTS";
    private static final String KEY_FAVOURITE_SPEAKERS = "KEY_FAVOURITE_SPEAKERS";

    /**
     * If content was already loaded, this opens MainActivity straight away. The return keeps an
     * activity that is finishing from binding views and starting requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_loader);
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KEY_CONTENT_LOADED, false)) {
            Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Views must be bound before setData fills them and before any module updates mProgressBar
        // or mProgressInfo.
        createViews();
        setData();

        // Captures the favourite flags while the events and speakers tables still hold them. Those
        // modules delete the tables and rebuild is_favorite from these saved lists.
        saveFavourites(this);
        // Every launch that reaches this point starts with the about module. Its callback
        // continues the chain through getConferenceData.
        getAboutData();
    }

    /**
     * Blanks the stored login values with empty strings through apply. The keys stay present
     * rather than being removed.
     */
    private void clearUserData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit()
                .putString("token", "")
                .putString("user_ac", "")
                .putString("user_email", "")
                .putString("com.telrivik.android.sdm2016.PROFILE_TOKEN", "")
                .putString("com.telrivik.android.sdm2016.PROFILE_ACTIVATIONCODE", "")
                .putString("com.telrivik.android.sdm2016.PROFILE_EMAIL", "")
                .apply();
    }

    /**
     * Exhibitors module, reached after alerts. On success it continues with products.
     */
    private void getExhibitorsData() {
        Model model = new Model(this);
        // First progress step, taken before the request is sent; the callback takes the second.
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_exhibitors));
        OnDataReceivedListener<String> onExhibitorsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                 mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    // The table is emptied whatever the response holds, so an empty array leaves
                    // no exhibitors. The count below then finds no rows, and toAdd makes each row
                    // a plain insert.
                    getContentResolver().delete(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null);
                    boolean toAdd = getContentResolver().query(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    for (int position = 0; position < json.length(); position++) {
                        manageExhibitor(json.getJSONObject(position), toAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Recorded even if parsing threw part way, because the catch only logs. Rows after
                // the failing item are then not written, yet the chain still moves on.
                mLoadedModulesCounter = LoadedModules.LOADED_EXHIBITORS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getProductsData();
            }
        };
        OnDataFailureListener onExhibitorsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // mLoadedModulesCounter still holds LOADED_ALERTS here, so a retry calls
                // getExhibitorsData again.
                showErrorAlert();
            }
        };
        model.getExhibitors(onExhibitorsReceived, onExhibitorsFailed);
    }

    /**
     * First module of every load. It writes the conference details to preferences instead of to a
     * table.
     */
    private void getAboutData() {
        com.telrivik.android.app.about.Model model = new com.telrivik.android.app.about.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_about));
        OnDataReceivedListener<String> onAboutReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONObject json = new JSONObject(data);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this);
                    // Every key is read inside one editor chain, so one missing key throws before
                    // apply and none of these values are saved. The module is still recorded as
                    // loaded below.
                    prefs.edit()
                            .putLong("KEY_ID_CONFERENCE", json.getLong("id_conference"))
                            .putString("KEY_CONFERENCE_NAME", json.getString("name"))
                            .putString("KEY_CONFERENCE_IMAGE_URL", json.getString("image_url"))
                            .putString("KEY_CONFERENCE_DESCRIPTION", json.getString("description"))
                            .putString("KEY_CONFERENCE_DURATION", json.getString("duration"))
                            .putString("KEY_CONFERENCE_START_DATE", json.getString("start_datetime"))
                            .putString("KEY_CONFERENCE_END_DATE", json.getString("end_datetime"))
                            .putString("KEY_CONFERENCE_FACEBOOK", json.getString("facebook"))
                            .putString("KEY_CONFERENCE_TWITTER", json.getString("twitter"))
                            .putString("KEY_CONFERENCE_FOURSQUARE", json.getString("foursquare"))
                            .putString("KEY_CONFERENCE_YOUTUBE", json.getString("youtube"))
                            .putString("KEY_CONFERENCE_WEBSITE", json.getString("website"))
                            .putString("KEY_CONFERENCE_EMAIL", json.getString("email"))
                            .putString("KEY_CONFERENCE_PHONE", json.getString("phone"))
                            .apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_ABOUT;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                // Continues the chain by reading back the stored marker instead of calling the
                // events loader directly.
                getConferenceData();
            }
        };
        OnDataFailureListener onAboutFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getAbout(onAboutReceived, onAboutFailed);
    }

    /**
     * Builds space-prefixed id lists from rows whose is_favorite is 1. For example, ids 12 and 45
     * give " 12 45", which manageEvent and manageSpeaker pad and search. When a cursor is null,
     * that key keeps its previous value.
     */
    public static void saveFavourites(Context context) {
        Cursor favourites_cursor = context.getContentResolver().query(TelrivikContract.EventsEntry.CONTENT_URI, null, "is_favorite LIKE ? ", new String[]{String.valueOf(1)}, null);
        Cursor speakers_cursor = context.getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI, null, "is_favorite LIKE ? ", new String[]{String.valueOf(1)}, null);
        String favourite_events = "";
        String favourite_speakers = "";

        // The commit runs even when there are no favourites, which stores an empty list in place
        // of the previous one.
        if (favourites_cursor != null) {
            while (favourites_cursor.moveToNext()) {
                favourite_events += " " + favourites_cursor.getString(favourites_cursor.getColumnIndex("id_event"));
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_FAVOURITE_EVENTS, favourite_events).commit();
        }

        if (speakers_cursor != null) {
            while (speakers_cursor.moveToNext()) {
                favourite_speakers += " " + speakers_cursor.getString(speakers_cursor.getColumnIndex("id_speaker"));
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_FAVOURITE_SPEAKERS, favourite_speakers).commit();
        }
    }

    /**
     * Binds the views and reads the resource flags that control the logos. The Telrivik logo is
     * tinted only when c_loading_logo_tint is true.
     */
    private void createViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.contentProgress);
        mBackgroundIV = (ImageView) findViewById(R.id.backgroundIV);
        mIsOraniserLogoNecessary = getResources().getBoolean(R.bool.c_is_logo_necessary);
        mHideTelrivik = getResources().getBoolean(R.bool.c_hide_telrivik_logo_on_setup);
        mAdditionalLogo = (ImageView) findViewById(R.id.additionalLogo);
        mTelrivikLogo = (ImageView) findViewById(R.id.logo);
        mName = (TextView) findViewById(R.id.conferenceName);
        mDate = (TextView) findViewById(R.id.conferenceDate);
        mProgressInfo = (TextView) findViewById(R.id.progressInfo);
        if (getResources().getBoolean(R.bool.c_loading_logo_tint)) {
            mTelrivikLogo.setColorFilter(getResources().getColor(R.color.c_loading_screen_logo_tint));
        }
    }

    /**
     * The organiser logo is made visible and the Telrivik logo hidden only by their resource
     * flags; otherwise the layout's visibility stands.
     */
    private void setData() {
        if (mIsOraniserLogoNecessary) {
            mAdditionalLogo.setVisibility(View.VISIBLE);
        }
        if (mHideTelrivik) {
            mTelrivikLogo.setVisibility(View.INVISIBLE);
        }

        // Name and dates come from the preferences the about module writes. On a first launch
        // these keys are still absent, so the name is empty and getFormattedDate returns an empty
        // string once its parse fails.
        mName.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_CONFERENCE_NAME",""));
        mDate.setText(getFormattedDate(PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_CONFERENCE_START_DATE",""), PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_CONFERENCE_END_DATE","")));
        // The background is a bundled drawable loaded into mBackgroundIV through Picasso.
        Picasso.with(this).load(R.drawable.loading).into(mBackgroundIV);
    }

    /**
     * Reached only from the about callback, which has just committed LOADED_ABOUT. The value read
     * back is therefore 1, and restartLoadingFromModule starts the events module. The
     * KEY_CONTENT_LOADED test passes here because onCreate returns early when that flag is set.
     */
    private void getConferenceData() {
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KEY_CONTENT_LOADED, false)) {
            mLoadedModulesCounter = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(KEY_LAST_MODULE_LOADED, LoadedModules.NOTHING_LOADED);
            restartLoadingFromModule();
        }
    }

    /**
     * Events module. It rebuilds the events, tracks, rooms and event-speaker link tables, then
     * colours tracks and rooms and copies both to preferences.
     */
    private void getEventsData() {
        // Fresh arrays, so the preference snapshots hold only this load's rows.
        mTrackArray = new JSONArray();
        mRoomsArray = new JSONArray();
        com.telrivik.android.app.events.Model model = new com.telrivik.android.app.events.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_events));
        OnDataReceivedListener<String> onEventsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    // The four tables are cleared only when the response has events. An empty
                    // array keeps the previous schedule, and toAdd is then false whenever rows
                    // remain, though the loop writes nothing.
                    JSONArray json = new JSONArray(data);
                    /*** REMOVE EVENT'S TABLES ***/
                    if (json.length() > 0) {
                        getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.RoomsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
                    }
                    boolean toAdd = getContentResolver().query(TelrivikContract.EventsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    // Taken from preferences rather than the table, because the table may just
                    // have been cleared.
                    String favourite_events = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this).getString(KEY_FAVOURITE_EVENTS, "");
                    for (int position = 0; position < json.length(); position++) {
                        manageEvent(json.getJSONObject(position), toAdd, favourite_events);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Colours must be on the rows before saveTracksToPrefs and saveRoomsToPrefs read
                // them, or the snapshots would not carry this load's colours. These calls also run
                // after a parse error.
                setTrackColors(ContentLoaderActivity.this);
                setRoomColors();
                try {
                    saveTracksToPrefs();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A JSONException from the rooms snapshot is caught without logging, and the
                    // module is still marked done.
                    saveRoomsToPrefs();
                } catch (JSONException e) {
                }

                // Marks events done even if parsing stopped early, so the next retry point is
                // speakers.
                mLoadedModulesCounter = LoadedModules.LOADED_EVENTS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getSpeakersData();
            }
        };
        OnDataFailureListener onEventsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getEvents(onEventsReceived, onEventsFailed);
    }

    /**
     * Assigns colours from R.array.TrackColors in cursor order, wrapping round. With 3 colours and
     * 5 tracks, the tracks get colours 0, 1, 2, 0, 1. The array needs at least one entry whenever
     * a track exists, since colors[0] is read for the first row. A schedule refresh
     * (EventPagerFragment) colours its tracks the same way.
     */
    public static void setTrackColors(Context context) {
        int[] colors = context.getResources().getIntArray(R.array.TrackColors);
        int track_id;
        int counter = 0;
        Cursor cursor = context.getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            track_id = cursor.getInt(cursor.getColumnIndex("id_track"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("track_color", colors[counter++]);
            if (counter == colors.length) {
                counter = 0;
            }
            context.getContentResolver().update(TelrivikContract.TracksEntry.CONTENT_URI, contentValues, "id_track LIKE ? ", new String[]{String.valueOf(track_id)});
        }
    }

    /**
     * Gives rooms colours from R.array.RoomColors in cursor order, wrapping in the same way as
     * setTrackColors. With 2 colours and 3 rooms, the rooms get colours 0, 1 and 0.
     */
    private void setRoomColors() {
        int[] colors = getResources().getIntArray(R.array.RoomColors);
        int room_id;
        int counter = 0;
        Cursor cursor = getContentResolver().query(TelrivikContract.RoomsEntry.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            room_id = cursor.getInt(cursor.getColumnIndex("id_room"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("room_color", colors[counter++]);
            if (counter == colors.length) {
                counter = 0;
            }
            getContentResolver().update(TelrivikContract.RoomsEntry.CONTENT_URI, contentValues, "id_room LIKE ? ", new String[]{String.valueOf(room_id)});
        }
    }

    /**
     * Replaces the "rooms" preference with a JSON array holding each room row's id, name and
     * colour, collected in mRoomsArray. With no rows, the stored value is "[]".
     */
    private void saveRoomsToPrefs() throws JSONException {
        // The old key is removed and committed first, so a throw while building the array leaves
        // no "rooms" entry at all.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("rooms").commit();
        JSONObject room;
        Cursor cursor = getContentResolver().query(TelrivikContract.RoomsEntry.CONTENT_URI, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                room = new JSONObject();
                room.put("id_room", cursor.getLong(cursor.getColumnIndex("id_room")));
                room.put("room_name", cursor.getString(cursor.getColumnIndex("room_name")));
                room.put("room_color", cursor.getInt(cursor.getColumnIndex("room_color")));
                mRoomsArray.put(room);
            }
            cursor.close();
        }
        Log.d("!XD", cursor.getCount() + " ROOMS - saveRoomsToPrefs");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("rooms", mRoomsArray.toString()).commit();
    }

    /**
     * Same snapshot for tracks under "tracks". It includes the id 0 track that manageEvent writes
     * for events without a track.
     */
    private void saveTracksToPrefs() throws JSONException {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("tracks").commit();
        JSONObject track;
        Cursor cursor = getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                track = new JSONObject();
                track.put("id_track", cursor.getLong(cursor.getColumnIndex("id_track")));
                track.put("track_name", cursor.getString(cursor.getColumnIndex("track_name")));
                track.put("track_color", cursor.getInt(cursor.getColumnIndex("track_color")));
                mTrackArray.put(track);
            }
            cursor.close();
        }
        // Commits the whole array as one string; readers must parse it back into a JSONArray.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("tracks", mTrackArray.toString()).commit();
    }

    /**
     * Writes one event row plus its track, room and speaker-link rows. With toAdd true the event
     * and link rows are plain inserts, while track and room rows are always looked up by id first.
     */
    private void manageEvent(JSONObject jsonObject, boolean toAdd, String favourite_events) throws JSONException {
        ContentValues contentValues = new ContentValues();
        // An event without id_track keeps id 0 and an empty name, and that pair is still written
        // to the tracks table below.
        long id_track = 0;
        String track_name = "";
        if (!jsonObject.isNull("id_track")) {
            id_track = jsonObject.getLong("id_track");
            track_name = jsonObject.isNull("track_name") ? "" : jsonObject.getString("track_name");
        }

        // Rooms default in the same way, but an id of 0 or an empty name keeps the room out of the
        // rooms table.
        long id_room = 0;
        String room_name = "";
        if (!jsonObject.isNull("id_room")) {
            id_room = jsonObject.getLong("id_room");
            room_name = jsonObject.isNull("room_name") ? "" : jsonObject.getString("room_name");
        }

        // Padding both sides prevents partial matches. With the list " 12 45", id 45 searches for
        // " 45 " in " 12 45 " and matches, while id 4 searches for " 4 " and does not.
        int is_favourite = 0;
        // favourites are stored as a space separated id list
        if ((favourite_events + " ").contains(" " + jsonObject.getLong("id_event") + " ")) {
            is_favourite = 1;
        }
        contentValues.put("id_event", jsonObject.getLong("id_event"));
        contentValues.put("name", (jsonObject.isNull("event_name") ? "" : jsonObject.getString("event_name")));
        contentValues.put("description", (jsonObject.isNull("event_description") ? "" : jsonObject.getString("event_description")));
        contentValues.put("start_date", (jsonObject.isNull("readable_start_date") ? "" : jsonObject.getString("readable_start_date")));
        contentValues.put("start_datetime", (jsonObject.isNull("start_datetime") ? "" : jsonObject.getString("start_datetime")));
        contentValues.put("end_datetime", (jsonObject.isNull("end_datetime") ? "" : jsonObject.getString("end_datetime")));
        // A missing poll flag is stored as the string "false", and is_read below is always
        // "false". Because updates overwrite it too, every load resets the read state of existing
        // events.
        contentValues.put("has_polls", (jsonObject.isNull("is_poll_active") ? "false" : jsonObject.getString("is_poll_active")));
        contentValues.put("is_favorite", is_favourite);

        // room and track info
        contentValues.put("id_room", id_room);
        contentValues.put("room_name", room_name);
        contentValues.put("facility_name", (jsonObject.isNull("facility_name") ? "" : jsonObject.getString("facility_name")));
        contentValues.put("id_track", id_track);
        contentValues.put("is_read", "false");

        // Matched on id_event when the table was not empty at the start of the module.
        updateOrInsert(toAdd, TelrivikContract.EventsEntry.CONTENT_URI, contentValues, "id_event LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_event"))});

        /*** saving track info into TrackEntry Table ***/
        ContentValues trackContentValues = new ContentValues();
        trackContentValues.put("id_track", id_track);
        trackContentValues.put("track_name", track_name);


        int updated_rows_count;
        // Many events share one track, so this always tries an update by id before inserting, even
        // when toAdd is true. Inserting on every event would add one track row per event.
        updated_rows_count = getContentResolver().update(TelrivikContract.TracksEntry.CONTENT_URI, trackContentValues, "id_track LIKE ? ", new String[]{String.valueOf(id_track)});
        if (updated_rows_count == 0) {
            getContentResolver().insert(TelrivikContract.TracksEntry.CONTENT_URI, trackContentValues);
        }

        Log.d("!XD", "put rooms "+room_name+ " " +id_room);
        // Room rows follow the same update-first rule, keyed by id_room.
        if(id_room != 0 && !room_name.isEmpty()) {
        /*** saving rooms into RoomsEntry Table ***/
            ContentValues roomsContentValues = new ContentValues();
            roomsContentValues.put("id_room", id_room);
            roomsContentValues.put("room_name", room_name);

            updated_rows_count = getContentResolver().update(TelrivikContract.RoomsEntry.CONTENT_URI, roomsContentValues, "id_room LIKE ? ", new String[]{String.valueOf(id_room)});
            Log.d("!XD", "put rooms @ "+room_name+ " " +id_room);
            if (updated_rows_count == 0) {
                getContentResolver().insert(TelrivikContract.RoomsEntry.CONTENT_URI, roomsContentValues);
            }
        }
        /***  saving EventsHasSpeakers info into EventsHasSpeakersEntry Table ***/
        if (jsonObject.has("speakers")) {
            // Each link row pairs the event id with a speaker's id_user. With toAdd true these
            // rows are inserted without checking for an existing pair.
            JSONArray speakers = jsonObject.getJSONArray("speakers");
            JSONObject speaker;
            for (int i=0; i<speakers.length(); i++) {
                ContentValues speakerContentValues = new ContentValues();
                speaker = speakers.getJSONObject(i);
                speakerContentValues.put("id_event", jsonObject.getLong("id_event"));
                speakerContentValues.put("id_speaker", speaker.getLong("id_user"));
                updateOrInsert(toAdd, TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, speakerContentValues, "id_event LIKE ? AND id_speaker LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_event")), String.valueOf(speaker.getLong("id_user"))});
            }
        }
    }

    /**
     * Speakers module, reached after events. On success it continues with sponsors.
     */
    private void getSpeakersData() {
        com.telrivik.android.app.speakers.Model model = new com.telrivik.android.app.speakers.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_speakers));
        OnDataReceivedListener<String> onSpeakersReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                 mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    /*** REMOVE SPEAKERS TABLE ***/
                    if (json.length() > 0) {
                        // Cleared only for a non-empty response, as in the events module.
                        getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
                    }
                    // The count is taken after any delete. toAdd is true for a fresh list and
                    // false when an empty response kept the old rows.
                    boolean toAdd = getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null, null, null).getCount() == 0;

                    // Read from preferences, because the table's own flags may just have been
                    // deleted.
                    String favourite_speakers = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this).getString(KEY_FAVOURITE_SPEAKERS, "");
                    for (int position = 0; position < json.length(); position++) {
                        manageSpeaker(json.getJSONObject(position), toAdd, favourite_speakers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Recorded even if a speaker's parse threw, so a retry would not reload speakers.
                mLoadedModulesCounter = LoadedModules.LOADED_SPEAKERS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getSponsorsData();
            }
        };
        OnDataFailureListener onSpeakersFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getSpeakers(onSpeakersReceived, onSpeakersFailed);
    }

    /**
     * Writes one speaker row, with favourite state taken from the saved list and contact columns
     * filled from the media array.
     */
    private void manageSpeaker(JSONObject jsonObject, boolean toAdd, String favourite_speakers) throws JSONException {
        ContentValues speakerContentValues = new ContentValues();
        int is_favourite = 0;
        // favourites are stored as a space separated id list
        if ((favourite_speakers + " ").contains(" " + jsonObject.getLong("id_speaker") + " ")) {
            is_favourite = 1;
        }
        speakerContentValues.put("id_speaker", jsonObject.getLong("id_speaker"));
        speakerContentValues.put("id_user", (jsonObject.isNull("id_user") ? "" : jsonObject.getString("id_user")));
        speakerContentValues.put("firstname", (jsonObject.isNull("firstname") ? "" : jsonObject.getString("firstname")));
        speakerContentValues.put("lastname", (jsonObject.isNull("lastname") ? "" : jsonObject.getString("lastname")));
        speakerContentValues.put("is_favorite", is_favourite);
        speakerContentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        speakerContentValues.put("company_name", (jsonObject.isNull("company_name") ? "" : jsonObject.getString("company_name")));
        speakerContentValues.put("company_position", (jsonObject.isNull("company_position") ? "" : jsonObject.getString("company_position")));
        speakerContentValues.put("country_name", (jsonObject.isNull("country_name") ? "" : jsonObject.getString("country_name")));
        // image_url is required here, and the string "false" means no image, which is stored as
        // empty. A missing key throws and ends the speakers loop.
        speakerContentValues.put("image_url", (jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));

        /*** default values ***/
        speakerContentValues.put("email", "");
        // Contact columns default to empty, so a speaker with no media entries still overwrites
        // any old values on update.
        speakerContentValues.put("phone", "");
        speakerContentValues.put("linked_in", "");
        speakerContentValues.put("facebook", "");
        speakerContentValues.put("twitter", "");

        // each media entry's name is used as the column name
        JSONArray social_data_array = jsonObject.getJSONArray("media");
        JSONObject obj;
        for (int i=0; i<social_data_array.length(); i++) {
            obj = social_data_array.getJSONObject(i);
            // Each media entry writes its social_data into the column named by its name field. For
            // example, an entry named twitter replaces the empty twitter default set above.
            speakerContentValues.put(obj.getString("name"), obj.getString("social_data"));
        }

        // Keyed on id_speaker, the same id the favourites list holds.
        updateOrInsert(toAdd, TelrivikContract.SpeakersEntry.CONTENT_URI, speakerContentValues, "id_speaker LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_speaker"))});
    }
    /**
     * Products module, reached after exhibitors. On success it continues with offers.
     */
    private void getProductsData() {
        com.telrivik.android.app.products.Model model = new com.telrivik.android.app.products.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_products));
        OnDataReceivedListener<String> onProductsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    /*** REMOVE PRODUCTS TABLE ***/
                    getContentResolver().delete(TelrivikContract.ProductsEntry.CONTENT_URI, null, null);
                    // Taken right after an unconditional delete, so it is normally true and each
                    // row is inserted.
                    boolean toAdd = getContentResolver().query(TelrivikContract.ProductsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;

                    for (int position = 0; position < json.length(); position++) {
                        manageProduct(json.getJSONObject(position), toAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_PRODUCTS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getOffersData();
            }
        };
        OnDataFailureListener onProductsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getProducts(onProductsReceived, onProductsFailed);
    }

    /**
     * Writes one product row. An optional size object adds the image dimensions when present.
     */
    private void manageProduct(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_product", jsonObject.getLong("id_product"));
        contentValues.put("name", (jsonObject.isNull("name") ? "" : jsonObject.getString("name")));
        contentValues.put("title", (jsonObject.isNull("title") ? "" : jsonObject.getString("title")));
        contentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        contentValues.put("website", (jsonObject.isNull("website") ? "" : jsonObject.getString("website")));
        // A null or "false" image_url becomes empty. The isNull test comes first so getString is
        // never reached for a null value.
        contentValues.put("image_url", (jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));
        // gallery is null, the string "false", or an array stored as its JSON text. Any other
        // non-null value throws from getJSONArray.
        contentValues.put("gallery", (jsonObject.isNull("gallery") || jsonObject.getString("gallery").equals("false") ? "" : jsonObject.getJSONArray("gallery").toString()));

        // is_read is written as "false" on every load, so updated rows lose their read state as
        // well.
        contentValues.put("is_read", "false");
        Log.d("!XD", "pro: " + jsonObject.getString("name") + toAdd);


        // Width and height are added only when the size object is present. Without it an update
        // leaves the stored dimensions alone.
        if (!jsonObject.isNull("image_original_size")) {
            JSONObject imageObject = jsonObject.getJSONObject("image_original_size");
            if(imageObject != null) {
                contentValues.put("image_width", imageObject.getInt("width"));
                contentValues.put("image_height", imageObject.getInt("height"));
            }
        }

        updateOrInsert(toAdd, TelrivikContract.ProductsEntry.CONTENT_URI, contentValues, "id_product LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_product"))});
    }
    /**
     * Offers module, the last in the chain.
     */
    private void getOffersData() {
        com.telrivik.android.app.offers.Model model = new com.telrivik.android.app.offers.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_offers));
        OnDataReceivedListener<String> onOffersReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    /*** REMOVE OFFERS TABLE ***/
                    getContentResolver().delete(TelrivikContract.OffersEntry.CONTENT_URI, null, null);
                    // Taken right after an unconditional delete, so offers are normally plain
                    // inserts.
                    boolean toAdd = getContentResolver().query(TelrivikContract.OffersEntry.CONTENT_URI, null, null, null, null).getCount() == 0;

                    for (int position = 0; position < json.length(); position++) {
                        manageOffer(json.getJSONObject(position), toAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_OFFERS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                // Offers is the last module, so success leads to loadingDataFinished instead of
                // another request.
                loadingDataFinished();
            }
        };
        OnDataFailureListener onOffersFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getOffers(onOffersReceived, onOffersFailed);
    }

    /**
     * Same field mapping as manageProduct, keyed by id_offer.
     */
    private void manageOffer(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_offer", jsonObject.getLong("id_offer"));
        contentValues.put("name", (jsonObject.isNull("name") ? "" : jsonObject.getString("name")));
        contentValues.put("title", (jsonObject.isNull("title") ? "" : jsonObject.getString("title")));
        contentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        contentValues.put("website", (jsonObject.isNull("website") ? "" : jsonObject.getString("website")));
        contentValues.put("image_url", (jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));
        contentValues.put("gallery", (jsonObject.isNull("gallery") || jsonObject.getString("gallery").equals("false") ? "" : jsonObject.getJSONArray("gallery").toString()));

        contentValues.put("is_read", "false");
        Log.d("!XD", "OffersEntry: " + jsonObject.getString("name") + toAdd);


        if (!jsonObject.isNull("image_original_size")) {
            JSONObject imageObject = jsonObject.getJSONObject("image_original_size");
            if(imageObject != null) {
                contentValues.put("image_width", imageObject.getInt("width"));
                contentValues.put("image_height", imageObject.getInt("height"));
            }
        }

        updateOrInsert(toAdd, TelrivikContract.OffersEntry.CONTENT_URI, contentValues, "id_offer LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_offer"))});
    }
    /**
     * Sponsors module, reached after speakers. On success it continues with places.
     */
    private void getSponsorsData() {
        com.telrivik.android.app.sponsors.Model model = new com.telrivik.android.app.sponsors.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_sponsors));
        OnDataReceivedListener<String> onSponsorsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    // Cleared whatever the response holds, so an empty array leaves no sponsors.
                    getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
                    boolean toAdd = getContentResolver().query(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    for (int position = 0; position < json.length(); position++) {
                        manageSponsor(json.getJSONObject(position), toAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_SPONSORS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getPlacesData();
            }
        };
        OnDataFailureListener onSponsorsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getSponsors(onSponsorsReceived, onSponsorsFailed);
    }

    /**
     * Writes the id into the column spelled id_exibitor, taken from the JSON key id_exhibitor. The
     * update selection below uses the same column spelling.
     */
    private void manageExhibitor(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_exibitor", jsonObject.getLong("id_exhibitor"));
        contentValues.put("name", (jsonObject.isNull("name") ? "" : jsonObject.getString("name")));
        contentValues.put("title", (jsonObject.isNull("title") ? "" : jsonObject.getString("title")));
        contentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        contentValues.put("address", (jsonObject.isNull("address") ? "" : jsonObject.getString("address")));
        contentValues.put("state", (jsonObject.isNull("state") ? "" : jsonObject.getString("state")));
        contentValues.put("city", (jsonObject.isNull("city") ? "" : jsonObject.getString("city")));
        contentValues.put("zip_code", (jsonObject.isNull("zip_code") ? "" : jsonObject.getString("zip_code")));
        contentValues.put("phone", (jsonObject.isNull("phone") ? "" : jsonObject.getString("phone")));
        contentValues.put("fax", (jsonObject.isNull("fax") ? "" : jsonObject.getString("fax")));
        contentValues.put("email", (jsonObject.isNull("email") ? "" : jsonObject.getString("email")));
        contentValues.put("website", (jsonObject.isNull("website") ? "" : jsonObject.getString("website")));
        contentValues.put("facebook", (jsonObject.isNull("facebook") ? "" : jsonObject.getString("facebook")));
        contentValues.put("twitter", (jsonObject.isNull("twitter") ? "" : jsonObject.getString("twitter")));
        contentValues.put("linked_in", (jsonObject.isNull("linked_in") ? "" : jsonObject.getString("linked_in")));
        contentValues.put("youtube", (jsonObject.isNull("youtube") ? "" : jsonObject.getString("youtube")));
        contentValues.put("image_url", (jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));

        // Dimensions are written only when a size object is present, as in manageProduct.
        if (!jsonObject.isNull("image_original_size")) {
            JSONObject imageObject = jsonObject.getJSONObject("image_original_size");
            if(imageObject != null) {
                contentValues.put("image_width", imageObject.getInt("width"));
                contentValues.put("image_height", imageObject.getInt("height"));
            }
        }

        updateOrInsert(toAdd, TelrivikContract.ExhibitorsEntry.CONTENT_URI, contentValues, "id_exibitor LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_exhibitor"))});
    }

    /**
     * Same field mapping as manageExhibitor, keyed by id_sponsor.
     */
    private void manageSponsor(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_sponsor", jsonObject.getLong("id_sponsor"));
        contentValues.put("name", (jsonObject.isNull("name") ? "" : jsonObject.getString("name")));
        contentValues.put("title", (jsonObject.isNull("title") ? "" : jsonObject.getString("title")));
        contentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        contentValues.put("address", (jsonObject.isNull("address") ? "" : jsonObject.getString("address")));
        contentValues.put("state", (jsonObject.isNull("state") ? "" : jsonObject.getString("state")));
        contentValues.put("city", (jsonObject.isNull("city") ? "" : jsonObject.getString("city")));
        contentValues.put("zip_code", (jsonObject.isNull("zip_code") ? "" : jsonObject.getString("zip_code")));
        contentValues.put("phone", (jsonObject.isNull("phone") ? "" : jsonObject.getString("phone")));
        contentValues.put("fax", (jsonObject.isNull("fax") ? "" : jsonObject.getString("fax")));
        contentValues.put("email", (jsonObject.isNull("email") ? "" : jsonObject.getString("email")));
        contentValues.put("website", (jsonObject.isNull("website") ? "" : jsonObject.getString("website")));
        contentValues.put("facebook", (jsonObject.isNull("facebook") ? "" : jsonObject.getString("facebook")));
        contentValues.put("twitter", (jsonObject.isNull("twitter") ? "" : jsonObject.getString("twitter")));
        contentValues.put("linked_in", (jsonObject.isNull("linked_in") ? "" : jsonObject.getString("linked_in")));
        contentValues.put("youtube", (jsonObject.isNull("youtube") ? "" : jsonObject.getString("youtube")));
        contentValues.put("image_url", (jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));

        if (!jsonObject.isNull("image_original_size")) {
            JSONObject imageObject = jsonObject.getJSONObject("image_original_size");
            if(imageObject != null) {
                contentValues.put("image_width", imageObject.getInt("width"));
                contentValues.put("image_height", imageObject.getInt("height"));
            }
        }

        updateOrInsert(toAdd, TelrivikContract.SponsorsEntry.CONTENT_URI, contentValues, "id_sponsor LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_sponsor"))});
    }

    /**
     * Places module, reached after sponsors. It fills locations and their floor plans, then
     * continues with documents.
     */
    private void getPlacesData() {

        com.telrivik.android.app.places.Model model = new com.telrivik.android.app.places.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_locations));
        OnDataReceivedListener<String> onPlacesReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONArray json = new JSONArray(data);
                    /*** REMOVE LOCATION AND FLOOR PLAN TABLES ***/
                    if (json.length() > 0) {
                        // Locations and floor plans are cleared together, and only for a non-empty
                        // response. toAdd below checks only the locations table.
                        getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.FloorPlansEntry.CONTENT_URI, null, null);
                    }
                    boolean toAdd = getContentResolver().query(TelrivikContract.LocationsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    for (int position = 0; position < json.length(); position++) {
                        managePlace(json.getJSONObject(position), toAdd);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_PLACES;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getDocumentsData();
            }
        };
        OnDataFailureListener onPlacesFailed = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getPlaces(onPlacesReceived, onPlacesFailed);
    }

    /**
     * Maps a facility to a location row. id_facility becomes id_location, zipcode becomes zip_code
     * and www_url becomes website.
     */
    private void managePlace(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_location", jsonObject.getLong("id_facility"));
        contentValues.put("name", (jsonObject.isNull("name") ? "" : jsonObject.getString("name")));
        contentValues.put("description", (jsonObject.isNull("description") ? "" : jsonObject.getString("description")));
        contentValues.put("address", (jsonObject.isNull("address") ? "" : jsonObject.getString("address")));
        contentValues.put("state", (jsonObject.isNull("state") ? "" : jsonObject.getString("state")));
        contentValues.put("city", (jsonObject.isNull("city") ? "" : jsonObject.getString("city")));
        contentValues.put("zip_code", (jsonObject.isNull("zipcode") ? "" : jsonObject.getString("zipcode")));
        contentValues.put("phone", (jsonObject.isNull("phone") ? "" : jsonObject.getString("phone")));
        contentValues.put("fax", (jsonObject.isNull("fax") ? "" : jsonObject.getString("fax")));
        contentValues.put("email", (jsonObject.isNull("email") ? "" : jsonObject.getString("email")));
        contentValues.put("lat", (jsonObject.isNull("lat") ? "" : jsonObject.getString("lat")));
        contentValues.put("lon", (jsonObject.isNull("lon") ? "" : jsonObject.getString("lon")));
        contentValues.put("website", (jsonObject.isNull("www_url") ? "" : jsonObject.getString("www_url")));
        contentValues.put("image_url", (jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url")));

        updateOrInsert(toAdd, TelrivikContract.LocationsEntry.CONTENT_URI, contentValues, "id_location LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_facility"))});
        // Floor plans are written after their location row, and only when maps is present and not
        // null.
        if (!jsonObject.isNull("maps")) {
            manageFloorplans(jsonObject.getJSONArray("maps"), jsonObject.getInt("id_facility"), toAdd);
        }
    }

    /**
     * Each map becomes a floor plan row tied to its facility through id_place and matched on
     * image_url. Two maps sharing an image_url therefore update one row when toAdd is false.
     */
    private void manageFloorplans(JSONArray maps, int idFacility, boolean toAdd) throws JSONException {
        for (int i=0; i<maps.length(); i++) {
            JSONObject floorPlansJson = maps.getJSONObject(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_place", idFacility);
            contentValues.put("name", floorPlansJson.getString("map_name"));
            contentValues.put("image_url", floorPlansJson.getString("image_url"));
            contentValues.put("thumb_url", floorPlansJson.getString("thumb_url"));
            updateOrInsert(toAdd, TelrivikContract.FloorPlansEntry.CONTENT_URI, contentValues, "image_url LIKE ? ", new String[]{floorPlansJson.getString("image_url")});
        }

    }

    /**
     * Galleries module. It fetches the album list, then each album's photos one request at a time
     * through manageGallery and getGalleryData.
     */
    private void getGallerriesData() {
        com.telrivik.android._v2.modules.gallery.Model model = new com.telrivik.android._v2.modules.gallery.Model(this);
        // The only progress step for this module; the callbacks add none.
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_galleries));
        OnDataReceivedListener<String> onGalleryReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    JSONArray response = new JSONArray(data);
                    // Albums and photos are both cleared before any album is written, so a retry
                    // after a failure partway through starts over from the first album.
                    getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
                    getContentResolver().delete(TelrivikContract.PhotosEntry.CONTENT_URI, null, null);
                    boolean toAdd = getContentResolver().query(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    manageGallery(response, 0, toAdd);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike most modules, a parse error here shows the retry dialog instead of
                    // moving on, because the chain advances only from manageGallery.
                    showErrorAlert();
                }
            }
        };
        OnDataFailureListener onAlbumFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getAlbums(onGalleryReceived, onAlbumFailed);
    }

    /**
     * One step of a walk over the album array. It writes the album at position, then
     * getGalleryData calls back with position + 1. With 2 albums the order is album 0, its photos,
     * album 1, its photos, then position 2 ends the walk.
     */
    private void manageGallery(JSONArray response, int position, boolean toAdd) throws JSONException {
        // Reaching the end, which happens at once for an empty list, records LOADED_GALLERY and
        // moves on to the contest module.
        if (position >= response.length()) {
            mLoadedModulesCounter = LoadedModules.LOADED_GALLERY;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
            Log.d("ContentLoader", "getContents");
            getContestData();
            return;
        }

        JSONObject gallery = response.getJSONObject(position);
        long id_gallery = gallery.getLong("id_gallery");
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_album", id_gallery);
        contentValues.put("name", gallery.isNull("name") ? "" : gallery.getString("name"));
        contentValues.put("image_url", gallery.getString("image_url"));
        // The JSON images_count is stored in the image_count column as text.
        contentValues.put("image_count", gallery.getString("images_count"));

        updateOrInsert(toAdd, TelrivikContract.AlbumsEntry.CONTENT_URI, contentValues, "id_album LIKE ? ", new String[]{String.valueOf(id_gallery)});
        // Requested after the album's keys are read, so an album lacking one starts no request.
        getGalleryData(id_gallery, position, response, toAdd);
    }

    /**
     * Fetches one album's image and thumbnail lists, stores them as photo rows, then resumes the
     * album walk at the next position.
     */
    private void getGalleryData(final long id_gallery, final int position, final JSONArray response, final boolean toAdd) {
        OnDataReceivedListener<String> onDataReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    JSONObject responsee = new JSONObject(data);
                    JSONArray thumbnails = responsee.getJSONArray("thumbnails");
                    JSONArray images = responsee.getJSONArray("images");
                    // Recomputed for each album. It is true for the first album after the clear,
                    // then false once photos exist, so later albums' photos go through
                    // update-then-insert by image_url.
                    boolean photos_empty = getContentResolver().query(TelrivikContract.PhotosEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    // thumbnails is read at the same index as images, so it needs at least as many
                    // entries. A shorter array throws and shows the retry dialog.
                    for (int i = 0; images.length() > i; i++) {
                        managePhotos(id_gallery, images.getString(i), thumbnails.getString(i), photos_empty);
                    }
                    // The next album is requested only after this album's photos are stored, which
                    // keeps the requests strictly sequential.
                    manageGallery(response, position + 1, toAdd);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorAlert();
                }
            }
        };
        OnDataFailureListener onFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // A failed album request leaves mLoadedModulesCounter at LOADED_DOCUMENTS, so a
                // retry reruns the whole gallery module.
                showErrorAlert();
            }
        };
        com.telrivik.android._v2.modules.gallery.Model model = new com.telrivik.android._v2.modules.gallery.Model(this);
        model.geOneById(id_gallery, onDataReceived, onFailed);
    }

    /**
     * Photo rows are matched on image_url, so the same image in two albums updates one row when
     * toAdd is false.
     */
    private void managePhotos(long id_gallery, String photo, String thumbnail, boolean toAdd) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_album", id_gallery);
        contentValues.put("image_url", photo);
        contentValues.put("thumbnail_url", thumbnail);
        updateOrInsert(toAdd, TelrivikContract.PhotosEntry.CONTENT_URI, contentValues, "image_url LIKE ? ", new String[]{photo});
    }

    /**
     * Documents module, reached after places. On success it continues with galleries.
     */
    private void getDocumentsData() {
        com.telrivik.android.app.documents.Model model = new com.telrivik.android.app.documents.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_docs));
        OnDataReceivedListener<String> onDocsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // Unlike most modules, no progress step is added on receipt.
                try {
                    JSONArray json = new JSONArray(data);
                    // Cleared whatever the response holds, so an empty array leaves no documents.
                    getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
                    boolean toAdd = getContentResolver().query(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;

                    for (int position = 0; position < json.length(); position++) {
                        manageDoc(json.getJSONObject(position), toAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadedModulesCounter = LoadedModules.LOADED_DOCUMENTS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getGallerriesData();
            }
        };
        OnDataFailureListener onDocsFailed = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getDocuments(onDocsReceived, onDocsFailed);
    }

    /**
     * Ends a full load. The bar is set to 100 whatever the steps added up to.
     */
    private void loadingDataFinished() {
        mProgressBar.setProgress(100);
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_coffee));
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
        // This flag makes every later launch skip the loader in onCreate.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean(KEY_CONTENT_LOADED, true).commit();
        Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void manageDoc(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_document", jsonObject.getLong("id_document"));
        contentValues.put("name", jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
        // is_favorite is taken from the server as given, whereas events and speakers take their
        // flag from the saved favourite lists.
        contentValues.put("is_favorite", jsonObject.getString("is_favorite"));
        contentValues.put("document_url", jsonObject.isNull("document_url") ? "" : jsonObject.getString("document_url"));

        updateOrInsert(toAdd, TelrivikContract.DocumentsEntry.CONTENT_URI, contentValues, "id_document LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_document"))});
    }

    /**
     * toAdd true means the table was empty when the module began, so each row is inserted without
     * a lookup. Otherwise the row is updated through the selection and inserted only if none
     * matched; for example, id 7 not yet present gives 0 updated rows and then an insert.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (toAdd) {
            getContentResolver().insert(uri, contentValues);
        } else {
            int updated_rows_count;
            updated_rows_count = getContentResolver().update(uri, contentValues, selection, selectionArgs);
            if (updated_rows_count == 0) {
                getContentResolver().insert(uri, contentValues);
            }
        }
    }

    /**
     * Offers retry or skip after a failure.
     */
    private void showErrorAlert() {
        FragmentManager fm = getFragmentManager();
        LoaderErrorAlertDialog loaderErrorAlertDialog = new LoaderErrorAlertDialog();
        loaderErrorAlertDialog.setRestartLoadingListener(new LoaderErrorAlertDialog.RestartLoadingListener() {
            @Override
            public void restartLoading(boolean restart) {
                // Retry resumes from mLoadedModulesCounter. For example, if speakers fails after
                // events succeeded, the counter is 2 and getSpeakersData runs again.
                if (restart) {
                    restartLoadingFromModule();
                    return;
                }
                // Declining opens MainActivity without setting KEY_CONTENT_LOADED, so the loader
                // runs again on the next launch.
                Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Each failure creates a new dialog instance, shown with an empty tag.
        loaderErrorAlertDialog.show(fm, "");
    }

    /**
     * Contest module, reached after galleries. On success it continues with alerts.
     */
    private void getContestData() {
        com.telrivik.android.app.competition.Model model = new com.telrivik.android.app.competition.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_contest));
        OnDataReceivedListener<String> onContestReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    JSONObject json = new JSONObject(data);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this);
                    // The contest fields go into one editor chain, so one missing key throws
                    // before apply and skips both these values and the questions below.
                    prefs.edit()
                            .putLong("CONTEST_ID", json.getLong("id_contest"))
                            .putString("CONTEST_DESCRIPTION", json.getString("description"))
                            .putString("CONTEST_TITLE", json.getString("title"))
                            .putString("CONTEST_HAS_USER_ANSWERED", json.getString("has_user_answered"))
                            .putString("CONTEST_IS_CLOSED", json.getString("is_closed"))
                            .putString("CONTEST_STATUS", json.getString("status"))
                            .putString("CONTEST_CLOSED_DESCRIPTION", json.getString("closed_description"))
                            .putString("CONTEST_OUTCOME_DESCRIPTION", json.getString("outcome_description"))
                            .putString("CONTEST_NOT_STARTED_DESCRIPTION", json.getString("not_started_description"))
                            .putString("CONTEST_RULES_URL", json.getString("rules_url"))
                            .putString("CONTEST_IMAGE_URL", json.getString("image_url"))
                            .putString("CONTEST_IMAGE_ORIGINAL_SIZE", json.getString("image_original_size"))
                            .apply();
                    if (json.has("questions")) {
                        // Questions are cleared only when the new list is non-empty. An empty list
                        // keeps the old rows, and toAdd is then false.
                        JSONArray questions = json.getJSONArray("questions");
                        /**** delete questions table ***/
                        if (questions.length() > 0) {
                            getContentResolver().delete(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null);
                        }
                        boolean toAdd = getContentResolver().query(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                        for (int i = 0; i < questions.length(); i++) {
                            manageQuestion(questions.getJSONObject(i), toAdd);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Recorded even after a parse error, so the chain continues with alerts.
                mLoadedModulesCounter = LoadedModules.LOADED_CONTEST;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();
                getAlertsData();
            }
        };
        OnDataFailureListener onContestFailed = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getContestInfo(onContestReceived, onContestFailed);
    }

    /**
     * Alerts module, reached after contest. On success it continues with exhibitors.
     */
    private void getAlertsData() {
        com.telrivik.android.app.alerts.Model model = new com.telrivik.android.app.alerts.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_alerts));
        OnDataReceivedListener<String> onAlertsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try {
                    // No table is cleared first, so toAdd is false once any alert exists, and
                    // existing rows are updated in place.
                    boolean toAdd = getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI, null, null, null, null).getCount() == 0;
                    JSONObject dat = new JSONObject(data);
                    // The news value is read as a string and parsed again as an array.
                    JSONArray json = new JSONArray(dat.getString("news"));
                    // The returned ids feed the delete below. For ids 5 and 7, nCopies builds
                    // "id_news NOT LIKE ? AND id_news NOT LIKE ?" with arguments 5 and 7, which
                    // removes every other alert. With no news, the selection is an empty string
                    // and the argument array is empty.
                    String[] id_news = new String[json.length()];
                    for (int i = 0; i < json.length(); i++) {
                        manageAlerts(json.getJSONObject(i), toAdd);
                        id_news[i] = json.getJSONObject(i).getString("id_news");
                    }
                    // remove alerts that are no longer returned by the server
                    getContentResolver().delete(TelrivikContract.AlertsEntry.CONTENT_URI, TextUtils.join(" AND ", Collections.nCopies(json.length(), "id_news NOT LIKE ?")), id_news);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Recorded even if an alert's parse threw. In that case the prune above is
                // skipped, because it sits inside the try.
                mLoadedModulesCounter = LoadedModules.LOADED_ALERTS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putInt(KEY_LAST_MODULE_LOADED, mLoadedModulesCounter).commit();

                getExhibitorsData();
            }
        };
        OnDataFailureListener onAlertsFailed = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                showErrorAlert();
            }
        };
        model.getAlerts(onAlertsReceived, onAlertsFailed);
    }

    /**
     * id_news is stored twice: as a number in id_alert, the lookup key, and as text in id_news,
     * which the prune in getAlertsData matches. The column name date_instert is used as it stands.
     */
    private void manageAlerts(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_alert", jsonObject.getLong("id_news"));
        contentValues.put("id_news", jsonObject.getString("id_news"));
        contentValues.put("title", jsonObject.getString("title"));
        contentValues.put("content", jsonObject.getString("content"));
        contentValues.put("date_instert", jsonObject.getString("date_insert"));
        contentValues.put("readable_date_insert", jsonObject.getString("readable_date_insert"));
        contentValues.put("more_info_text", jsonObject.getString("more_info_text"));
        contentValues.put("more_info_url", jsonObject.getString("more_info_url"));
        updateOrInsertAlert(toAdd, TelrivikContract.AlertsEntry.CONTENT_URI, contentValues, "id_alert LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_news"))}, jsonObject.getString("is_read"));
    }

    /**
     * The server's is_read is added only when a row is inserted. An alert already on the device
     * keeps its locally stored read state through the update.
     */
    private void updateOrInsertAlert(boolean toAdd, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs, String isRead) {
        if (toAdd) {
            contentValues.put("is_read", isRead);
            getContentResolver().insert(uri, contentValues);
        } else {
            int updated_rows_count;
            updated_rows_count = getContentResolver().update(uri, contentValues, selection, selectionArgs);
            if (updated_rows_count == 0) {
                contentValues.put("is_read", isRead);
                getContentResolver().insert(uri, contentValues);
            }
        }
    }

    /**
     * Writes one contest question, keyed by id_contests_question as text.
     */
    private void manageQuestion(JSONObject jsonObject, boolean toAdd) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_contests_question", jsonObject.getString("id_contests_question"));
        contentValues.put("question", jsonObject.getString("question"));
        contentValues.put("type", jsonObject.getString("type"));
        // answers holds the array's JSON text, or the literal string "null" when the value is
        // null.
        contentValues.put("answers", !jsonObject.isNull("answers") ? jsonObject.getJSONArray("answers").toString() : "null");
        updateOrInsert(toAdd, TelrivikContract.QuestionsEntry.CONTENT_URI, contentValues, "id_contests_question LIKE ? ", new String[]{String.valueOf(jsonObject.getString("id_contests_question"))});
    }

    /**
     * Maps the last completed module to the next loader. LOADED_OFFERS and any unknown value fall
     * to default and start nothing.
     */
    private void restartLoadingFromModule() {
        switch (mLoadedModulesCounter) {
            case LoadedModules.NOTHING_LOADED:
                getAboutData();
                break;
            case LoadedModules.LOADED_ABOUT:
                getEventsData();
                break;
            case LoadedModules.LOADED_EVENTS:
                getSpeakersData();
                break;
            case LoadedModules.LOADED_SPEAKERS:
                getSponsorsData();
                break;
            case LoadedModules.LOADED_SPONSORS:
                getPlacesData();
                break;
            case LoadedModules.LOADED_PLACES:
                getDocumentsData();
                break;
            case LoadedModules.LOADED_DOCUMENTS:
                getGallerriesData();
                break;
            case LoadedModules.LOADED_GALLERY:
                getContestData();
                break;
            case LoadedModules.LOADED_CONTEST:
                getAlertsData();
                break;
            case LoadedModules.LOADED_ALERTS:
                getExhibitorsData();
                break;
            case LoadedModules.LOADED_EXHIBITORS:
                getProductsData();
                break;
            case LoadedModules.LOADED_PRODUCTS:
                getOffersData();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a compact date range from the two stored date strings, choosing the format by whether
     * year, day and month match.
     */
    private String getFormattedDate(String startDateString, String endDateString) {
        Date startParsedDate, endParsedDate;
        String outputStartDateStr = "";
        // parse reads the leading yyyy-MM-dd and ignores any text after it, so a value with a time
        // of day still gives that day at midnight.
        SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // LLL gives the stand-alone abbreviated month name in the default locale.
        SimpleDateFormat dateMonthFormat = new SimpleDateFormat("LLL");
        SimpleDateFormat dateDayFormat = new SimpleDateFormat("d");
        SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy");
        String start_month, start_day, start_year, end_month, end_day, end_year;
        try {
            startParsedDate = startDateFormat.parse(startDateString);
            start_month = dateMonthFormat.format(startParsedDate);
            start_day = dateDayFormat.format(startParsedDate);
            start_year = dateYearFormat.format(startParsedDate);

            endParsedDate = startDateFormat.parse(endDateString);
            end_month = dateMonthFormat.format(endParsedDate);
            end_day = dateDayFormat.format(endParsedDate);
            end_year = dateYearFormat.format(endParsedDate);

            // When the years differ, both dates are shown in full, for example "30 Dec 2016 - 2
            // Jan 2017".
            if (!start_year.equals(end_year)) {
                outputStartDateStr  = start_day + " " + start_month + " " + start_year + " - " + end_day + " " + end_month + " " + end_year;
            } else {
                // The two dates compare at day precision because the times were dropped by the
                // parse. Equal dates give a single date, such as "10 May 2016".
                if (startParsedDate.equals(endParsedDate)) { //the same day
                    outputStartDateStr = start_day + " " + start_month + " " + start_year;
                } else if (start_month.equals(end_month)) {
                    outputStartDateStr = start_day + "-" + end_day + " " + start_month + " " + start_year;
                } else {
                    // Same year but different months gives "30 May - 2 Jun 2016", with the year
                    // printed once.
                    outputStartDateStr = start_day + " " + start_month + " - " + end_day + " " + end_month + " " + start_year;
                }
            }

        } catch (ParseException e) {
            // On a parse failure, such as an empty string on a first launch, the method returns
            // the empty string it started with.
            e.printStackTrace();
        }
        return outputStartDateStr;
    }
}
