/*
 * Shows one event, chosen by the KEY_ID_EVENT argument, with its track, time, place, description
 * and speakers, and lets the user favourite it, open the track or a speaker, or add it to the
 * device calendar. onActivityCreated reads the id, then getData queries the event row (joined with
 * its track) and the speaker rows, and only then can setAdapter and setEventDetails use those
 * cursors. The event fields fill a top panel and a list header, and the speakers fill the ListView
 * below that header. A CursorLoader running the same speaker query refreshes the list later.
 * Opening the screen marks the event read, and the favourite button writes its new state back to
 * the provider when its animation ends.
 */
package com.telrivik.android.app.events.details;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.app.speakers.list.SpeakerListCursorAdapter;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String KEY_ID_EVENT = "KEY_ID_EVENT";
    /**
     * Request code that onActivityResult matches to recognise the calendar editor's result.
     */
    private static final int REQUEST_CALENDAR=11; // Intent request code

    // UI
    // SCROLLERS
    private ListView mListView;
    // HEADER
    private LinearLayout mHeader;
    private LinearLayout mSummaryHeader;
    private LinearLayout mSpeakersHeader;
    // EVENT DETAILS
    private RelativeLayout mEventDetails;
    private ImageView mImage, mTrackMark;
    private TextView mEventName, mEventTimeAndPlace, mTrackName;
    private LinearLayout mTrackContainer;
    private TextView mEventDesc;
    // EVENT BUTTONS
    private ImageButton mAddToFav;
    private Button mAddToCal;
    // EMPTY STATE
    private ViewStub mEmptyVS;

    // DATA
    private Cursor mSpeakers, mEvent;
    private String mEventId;
    // ADAPTERS
    private SpeakerListCursorAdapter mAdapter;
    // HELPERS
    private View mPlaceholder;

    public EventDetailsFragment() {
    }

    /**
     * Use this factory rather than the empty constructor: onActivityCreated reads KEY_ID_EVENT
     * from getArguments(), which is null unless arguments were set here.
     */
    public static EventDetailsFragment create(String idEvent){

        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_EVENT, idEvent);

        EventDetailsFragment fragment = new EventDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CREATE VIEW
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        // SCROLLERS
        mListView = (ListView) view.findViewById(R.id.eventSpeakersLV);
        mEventDetails = (RelativeLayout)view.findViewById(R.id.eventDetails);

        // HEADER INFLATE AND GET VIEWS
        mHeader = (LinearLayout) inflater.inflate(R.layout.listheader_event_details, mListView, false);
        // The header is added as not selectable and takes list position 0, so every speaker row's
        // list position is one higher than its adapter position.
        mListView.addHeaderView(mHeader, null, false);
        // Header children are looked up through mHeader, because the header is held by the
        // ListView rather than inflated into view.
        mTrackContainer = (LinearLayout) mHeader.findViewById(R.id.trackContainer);
        mSummaryHeader = (LinearLayout) mHeader.findViewById(R.id.descriptionHeader);
        mSpeakersHeader = (LinearLayout) mHeader.findViewById(R.id.speakersHeader);

        // SPEAKERS
        mImage = (ImageView)view.findViewById(R.id.speakerPhoto);
        mTrackMark = (ImageView)mHeader.findViewById(R.id.trackMark);
        // EVENT DETAILS
        mEventName = (TextView)view.findViewById(R.id.eventName);
        mEventTimeAndPlace = (TextView)view.findViewById(R.id.eventTimeAndPlace);
        mTrackName = (TextView) mHeader.findViewById(R.id.trackName);
        mEventDesc = (TextView)mHeader.findViewById(R.id.eventDescription);
        // HELPERS
        mPlaceholder = view.findViewById(R.id.eventNamePlaceholder);
        // SET EVENT FAVORITE BUTTON
        mAddToFav = (ImageButton)view.findViewById(R.id.addToFav);
        // EMPTY VS
        mEmptyVS = (ViewStub)view.findViewById(R.id.empty);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Needed so that onCreateOptionsMenu is called and the calendar action appears.
        setHasOptionsMenu(true);

        // GET EVENT ID FROM ARGUMENTS
        mEventId = getArguments().getString(KEY_ID_EVENT);

        // GET DATA AND FILL ADAPTER
        getData();
        // SET ADAPTER TO LISTVIEW
        setAdapter();
        // SET EVENT DETAILS TO HEADER VIEWS
        setEventDetails();
        // ATTACH EVENTS
        attachEvents();
        // SET EVENT AS READ
        setAsRead(mEventId);
    }

    /**
     * Writes is_read as the text "true" on the rows whose id_event matches; if no row matches, the
     * update changes nothing.
     */
    private void setAsRead(String id) {
        ContentValues v = new ContentValues();
        v.put("is_read","true"); // TRUE ! EVENT WAS READ ALREADY
        getActivity().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, v, "id_event LIKE ?", new String[]{id});
    }

    private void attachEvents() {

        // GO TO TRACK DETAILS
        mTrackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                // Reads mEvent at the row setEventDetails moved it to, so this relies on
                // setEventDetails having run and the cursor holding a row.
                intent.putExtra("KEY_ID_TRACK", mEvent.getLong(mEvent.getColumnIndex("id_track")));   // PASS TRACK ID

                startActivity(intent);
            }
        });
        
        // IMAGE BUTTON ADD TO FAVORITE
        mAddToFav.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // CHECK IF IT IS SELECTED
                 final Animation animation = AnimationUtils.loadAnimation(getActivity(), (mAddToFav.isSelected() == true) ? R.anim.rotate_animation_backwards : R.anim.rotate_animation);

                 // The image swap, the state flip and the database write all happen in the end
                 // callback, so no state changes unless an animation actually runs to its end.
                 if (animation != null) {
                     animation.setAnimationListener(new Animation.AnimationListener() {
                         @Override
                         public void onAnimationStart(Animation anim) {}
                         @Override
                         public void onAnimationRepeat(Animation anim) {}
                         @Override
                         public void onAnimationEnd(Animation anim) {

                             // CHANGE IMAGES ONLY AT THE END OF THE ANIMATION
                             if(mAddToFav.isSelected()){
                                 // TURN OFF FAVORITE
                                 mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
                                 mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);   // CHANGE BUTTON COLOR
                             }
                             else{
                                 // TURN ON FAVORITE
                                 mAddToFav.setImageResource(R.drawable.ic_fav_added);
                                 mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);    // CHANGE BUTTON COLOR
                             }
                             // The images above were chosen by the old state, and the flip comes
                             // after them; e.g. a selected button turns grey and then becomes
                             // unselected, so addToFav receives false.
                             mAddToFav.setSelected(!mAddToFav.isSelected());   // CHANGE FAVORITE STATE

                             // The second column of the event row is passed as the id that
                             // addToFav matches against id_event.
                             addToFav(mEvent.getString(1), mAddToFav.isSelected());    // ADD/REMOVE FROM FAVORITE
                         }
                     });
                     mAddToFav.startAnimation(animation);   // START ANIMATION
                 }
             }
         });
         
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GET SPEAKER CURSOR
                Cursor speaker = mAdapter.getItem(position-1);  // REMEMBER : IT IS ALWAYS - 1 BECAUSE OF HEADER

                // GO TO SPEAKER DETAILS
                Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
                intent.putExtra("KEY_ID_SPEAKER", speaker.getLong(speaker.getColumnIndex("id_speaker")));   // PASS SPEAKER ID
                startActivity(intent);
            }
        });
    }

    // EVENT DETAILS
    private void setEventDetails() {
        
        // IF CURSOR IS NULL, DISPLAY EMPTY STATE VS
        if(mEvent==null || mEvent.getCount()==0){

            // SHOW DEFAULT COLOR
            ((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
            // Making the ViewStub visible inflates its empty-state layout into the hierarchy.
            mEmptyVS.setVisibility(View.VISIBLE);

        }else {
            // A fresh cursor is positioned before its first row, so this move is needed before any
            // column read; later click and menu handlers also read this row.
            mEvent.moveToFirst();

            // An id_track of 0 means the event has no track; otherwise track_color is used as an
            // ARGB colour for the panel, the track mark and the action bar.
            if(mEvent.getLong(mEvent.getColumnIndex("id_track"))!=0){
                // SET EVENT BG COLOR
                mEventDetails.setBackgroundColor(mEvent.getInt(mEvent.getColumnIndex("track_color")));

                // SET TRACK COLOR
                GradientDrawable bgShape = (GradientDrawable)mTrackMark.getBackground();
                // The track mark's background must be a GradientDrawable shape, whose fill colour
                // is replaced here.
                bgShape.setColor(mEvent.getInt(mEvent.getColumnIndex("track_color")));

                // SET TRACK NAME
                mTrackName.setText(mEvent.getString(mEvent.getColumnIndex("track_name")));
                mTrackContainer.setVisibility(View.VISIBLE);
                
                // SHOW EVENT COLOR
                ((EventDetailsActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mEvent.getInt(mEvent.getColumnIndex("track_color"))));
                
            }else{
                // EVENT HAS NO TRACK!
                mEventDetails.setBackgroundColor(getResources().getColor(R.color.c_event_default));
            }

            // SET EVENT NAME
            mEventName.setText(mEvent.getString(mEvent.getColumnIndex("name")));

            // SET EVENT PLACE AND TIME
            mEventTimeAndPlace.setText(formatEventPlace(mEvent.getString(mEvent.getColumnIndex("room_name")),
                    mEvent.getString(mEvent.getColumnIndex("facility_name")),
                    mEvent.getString(mEvent.getColumnIndex("start_datetime"))));

            // SET EVENT DESCRIPTION
            if( ! mEvent.getString(mEvent.getColumnIndex("description")).matches("|null")){
                // The check above uses the regex "|null", which matches only a whole empty string
                // or the exact text "null"; a value like "Null" or " " is still shown.
                mEventDesc.setText(mEvent.getString(mEvent.getColumnIndex("description")));
            }else{
                // HIDE VIEWS
                mEventDesc.setVisibility(View.GONE);
                mSummaryHeader.setVisibility(View.GONE);
            }

            // CHECK FAVORITES AND SET IMAGE
            boolean is_favorite = mEvent.getString(mEvent.getColumnIndex("is_favorite")).equals("1");
            // is_favorite is stored as text, and only "1" counts as favourite, matching the
            // "1"/"0" strings addToFav writes.
            if(is_favorite){
                // TURN ON FAVORITE
                mAddToFav.setImageResource(R.drawable.ic_fav_added);
                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);   // CHANGE BUTTON COLOR
            }else{
                // TURN OFF FAVORITE
                mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);   // CHANGE BUTTON COLOR
            }

            // SET SELECTOR STATE
            mAddToFav.setSelected(is_favorite);

            // Posting defers the sizing until after layout, when getHeight returns real values
            // instead of 0; e.g. a 300 px panel plus a 48 px track container gives a 348 px
            // placeholder.
            mEventDetails.post(new Runnable() {
                @Override
                public void run() {
                    mPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEventDetails.getHeight()+mTrackContainer.getHeight()));
                }
            });
        }
    }

    /**
     * Builds the time-and-place line from the event's room, facility and start. With room "A1" and
     * facility "Hall" it gives the c_event_at word, then "A1/Hall 10:00"; with an empty room and
     * facility "Hall" it gives that word and "Hall 10:00". When both are empty or "null" the line
     * is only the start time, e.g. "10:00". The time part is empty if the start does not parse.
     */
    private String formatEventPlace(String roomName, String facilityName, String startingTime){
        
        String at_location="";
        String startTime = getStartTimeFromDate(startingTime);    // GET START TIME
        
        // Both checks use the same "|null" regex as the description, so a value of "null" counts
        // as missing.
        if( ! roomName.matches("|null") || ! facilityName.matches("|null")) {
            // GET 'AT' WORD
            at_location = getActivity().getString(R.string.c_event_at) + " ";

            if( roomName.matches("|null") && ! facilityName.matches("|null")){
                at_location = at_location+facilityName+" "+startTime;
            }else{
                at_location = at_location+roomName+"/"+facilityName+" "+startTime;
            }
        }else{
            at_location = startTime;
        }

        return at_location;
    }
    
    private void getData() {
        // The event comes from the event-with-track view so that track_name and track_color are
        // available; a missing id gives an empty cursor and the empty state.
        mEvent = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null, "id_event LIKE ?", new String[]{mEventId}, null);
        // The speaker selection matches the loader's in onCreateLoader, so the first list and
        // later reloads show the same rows.
        mSpeakers = getActivity().getContentResolver().query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, "id_event LIKE ? AND lastname IS NOT NULL", new String[]{mEventId}, null);  // TAKE ONLY NOT NULL SPEAKER LASTNAME
    }

    private void setAdapter() {
        mAdapter = new SpeakerListCursorAdapter(getActivity(), mSpeakers, true);
        // The adapter starts on the synchronously queried cursor, so the list is filled before the
        // loader delivers its first result.
        mListView.setAdapter(mAdapter);

        // INIT LOADER
        getLoaderManager().initLoader(0, null, this);
    }

    private void addToFav(String id, boolean is_selected){
        ContentValues v = new ContentValues();
        // The flag is stored as the text "1" or "0", which is what setEventDetails compares
        // against.
        v.put("is_favorite", String.valueOf(is_selected ? 1 : 0));

        // UPDATE DATABASE
        getActivity().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, v, "id_event LIKE ?", new String[]{id});
    }

    // MENU ACTION BAR
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu holding the addToCalendar action.
        inflater.inflate(R.menu.event_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this activity, rather than simply
                // finishing.
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
            // Start and end are converted to epoch milliseconds, and the location is sent as "room
            // / facility".
            case R.id.addToCalendar:
                // AN EVENT NOT STORED (EMPTY STATE) HAS NOTHING TO ADD
                if (mEvent == null || mEvent.getCount() == 0) return super.onOptionsItemSelected(item);
                // GET REQUIRED EVENT INFO
                addToCal(  mEvent.getString(mEvent.getColumnIndex("name")),
                        getMilisFromDate(mEvent.getString(mEvent.getColumnIndex("start_datetime"))),
                        getMilisFromDate(mEvent.getString(mEvent.getColumnIndex("end_datetime"))),
                        mEvent.getString(mEvent.getColumnIndex("room_name"))+" / "+mEvent.getString(mEvent.getColumnIndex("facility_name")));
            default:
                // Items not handled above go to the base implementation, which returns false so
                // others can handle them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only results for REQUEST_CALENDAR are handled; RESULT_OK shows the success toast and any
        // other code, including a cancel, shows the cancel toast.
        if(requestCode==REQUEST_CALENDAR){
            if(resultCode==Activity.RESULT_OK){
                Toast.makeText(getActivity(), getString(R.string.c_event_details_add_to_cal_ok), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), getString(R.string.c_event_details_add_to_cal_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the cursors opened by getData when the view is torn down.
        if(mEvent!=null){
            mEvent.close();
            mSpeakers.close();
        }
    }

    // GET MILIS FROM DATE
    private long getMilisFromDate(String toParse){
        // The start and end must use this 24-hour layout and are read in the device's default time
        // zone; a value that does not parse becomes 0.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date date = null;

        try {
            date = formatter.parse(toParse);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A start or end that does not parse gives 0, as Utils.getTimeStamp does.
        return date == null ? 0 : date.getTime();
    }

    /**
     * Returns only the hour and minute in 24-hour form, e.g. a time part of 14:05:00 gives
     * "14:05", or an empty string if parsing fails.
     */
    private String getStartTimeFromDate(String toParse){
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date;
        String start_time="";

        try {
            date = input.parse(toParse);
            start_time = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return start_time;
    }

    private void addToCal(String title, long start, long end, String location){

        Log.d("addToCal", location);
        // ACTION_EDIT with the calendar event MIME type opens a calendar app's editor already
        // filled with these fields. Starting it for a result sends the outcome to
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(CalendarContract.Events.ALL_DAY, false);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Same selection as the speaker query in getData, restricted to speakers that have a last
        // name.
        return new CursorLoader(getActivity(), TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, "id_event LIKE ? AND lastname IS NOT NULL", new String[]{mEventId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // With no speakers the speakers header is hidden and the adapter keeps the cursor it
        // already has.
        if(cursor.getCount()==0){
            mSpeakersHeader.setVisibility(View.GONE);
        }else{
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
