/*
 * Opens an event's details from a schedule row, reusing ScheduleTest's helpers. It checks the
 * fields shown, the links to the event's track and speakers, the calendar intent and the favourite
 * star. The calendar checks read the intent that Robolectric records for startActivityForResult,
 * feed a result back through receiveResult, and compare the toast that follows. Some tests first
 * change the stored events through the content resolver.
 */
package com.telrivik.android.app.events.details;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event's details, opened from its schedule row: what it shows, the calendar entry, its track and
 * speakers, and the favourite star.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    /**
     * Started once for the class and shared by all its tests.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void detailsShowTheEventAndOpenItsTrackAndSpeakers() throws Exception {
        MainActivity main = ScheduleTest.open(R.id.action_drawer_schedule);
        // On the first day, row 1 is Offline-first apps in Room 2.
        Activity details = details(main, 0, 1);

        assertEquals("Offline-first apps", text(details.findViewById(R.id.eventName), R.id.eventName));
        // The time and place line combines the room, the venue and the start time.
        assertEquals(details.getString(R.string.c_event_at) + " Room 2/Expo Centre 11:00", text(details.findViewById(R.id.eventTimeAndPlace), R.id.eventTimeAndPlace));
        assertEquals("Development", text(details.findViewById(R.id.trackName), R.id.trackName));
        assertEquals("Sync, caches and conflicts.", text(details.findViewById(R.id.eventDescription), R.id.eventDescription));
        ListView speakers = (ListView) details.findViewById(R.id.eventSpeakersLV);
        // The speakers list holds three adapter items; the second gives a name and the third a
        // company.
        assertEquals(3, speakers.getAdapter().getCount());
        assertEquals("Tom Berg", text(speakers.getAdapter().getView(1, null, speakers), R.id.speakerName));
        assertEquals("Testlab, QA lead", text(speakers.getAdapter().getView(2, null, speakers), R.id.speakerCompany));

        details.findViewById(R.id.trackContainer).performClick();
        Intent track = shadowOf(details).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        // The details link to the event's track, whose id is 2.
        assertEquals(2, track.getLongExtra(TrackActivity.KEY_ID_TRACK, 0));

        // Position 2 must open the speaker details activity, and its screen must show that
        // speaker's name.
        speakers.performItemClick(null, 2, 0);
        Activity speaker = AppRunner.follow(details);
        assertTrue(speaker instanceof SpeakerDetailsActivity);
        assertTrue(AppRunner.screen(speaker).contains("Ewa Nowak"));
    }

    @Test
    public void anEventWithoutTrackDescriptionOrSpeakersShowsItsTimeAndPlace() throws Exception {
        // Row 2 of the first day has no track, description or speakers.
        Activity details = details(ScheduleTest.open(R.id.action_drawer_schedule), 0, 2);

        // With no room, the place shows only the venue and the start time.
        assertEquals(details.getString(R.string.c_event_at) + " Expo Centre 12:00", text(details.findViewById(R.id.eventTimeAndPlace), R.id.eventTimeAndPlace));
        assertFalse(details.findViewById(R.id.trackContainer).isShown());
        assertFalse(details.findViewById(R.id.eventDescription).isShown());
        assertFalse(details.findViewById(R.id.speakersHeader).isShown());
    }

    @Test
    public void addToCalendarHandsTheEventToTheCalendarAndToastsItsAnswer() throws Exception {
        Activity details = details(ScheduleTest.open(R.id.action_drawer_schedule), 0, 1);
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addToCalendar, 0);

        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        Intent intent = asked.intent;
        // Parsed in the default time zone, the same one the intent's times are expected in.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Offline-first apps", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(format.parse("2016-06-13 11:00").getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("2016-06-13 12:00").getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The default of true makes the check fail if the extra is missing.
        assertFalse(intent.getBooleanExtra(CalendarContract.Events.ALL_DAY, true));
        // The location joins the room and the venue with a spaced slash.
        assertEquals("Room 2 / Expo Centre", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // Sending back RESULT_OK must toast the success message; a second request answered with
        // RESULT_CANCELED must toast the cancel message.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(details.getString(R.string.c_event_details_add_to_cal_ok), ShadowToast.getTextOfLatestToast());
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addToCalendar, 0);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(details.getString(R.string.c_event_details_add_to_cal_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCalendarTakesAnEventWithoutEndAndNothingForAnEventNotStored() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        ContentValues noEnd = new ContentValues();
        noEnd.put("end_datetime", "");
        // Clears the end time of event 12, the second row of the first day.
        AppRunner.context().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, noEnd, "id_event LIKE ?", new String[]{"12"});
        ScheduleTest.open(main, R.id.action_drawer_schedule);
        // The row then shows no end time.
        assertEquals("", text(ScheduleTest.row(ScheduleTest.day(ScheduleTest.waitForPager(main), 0), 1), R.id.eventEnd));
        Activity details = details(main, 0, 1);
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addToCalendar, 0);
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-06-13 11:00").getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The default of -1 shows that the end extra is present and set to 0.
        assertEquals(0, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1));

        // Id 99 names no stored event; it is passed as a string extra.
        Activity none = AppRunner.start(new Intent(main, EventDetailsActivity.class).putExtra(EventDetailsFragment.KEY_ID_EVENT, "99"));
        // Drains the start-for-result requests made so far, so the check below sees only what the
        // menu starts.
        while (shadowOf(none).getNextStartedActivityForResult() != null) {
            // the starts so far are not the menu's
        }
        ((Toolbar) none.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addToCalendar, 0);
        // With no stored event, the calendar item starts nothing.
        assertEquals(null, shadowOf(none).getNextStartedActivityForResult());
    }

    @Test
    public void theStarMakesTheEventAFavourite() throws Exception {
        MainActivity main = ScheduleTest.open(R.id.action_drawer_schedule);
        // On the second day, row 0 is Testing on the JVM.
        final Activity details = details(main, 1, 0);
        details.findViewById(R.id.addToFav).performClick();
        // The star turns selected only once the favourite has been saved, so the test polls for
        // it.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.addToFav).isSelected();
            }
        });

        ScheduleTest.open(main, R.id.action_drawer_favorites);
        ViewPager pager = ScheduleTest.waitForPager(main);
        // The favourites list then holds just that event.
        assertEquals(1, ScheduleTest.day(pager, 0).getAdapter().getCount() - 1);
        assertEquals("Testing on the JVM", text(ScheduleTest.row(ScheduleTest.day(pager, 0), 0), R.id.eventName));
    }

    /** Opens the details of the n-th event of a day from the schedule. */
    private static Activity details(MainActivity main, int page, int n) throws Exception {
        ListView day = ScheduleTest.day(ScheduleTest.waitForPager(main), page);
        // Position n + 1 skips the header row; the activity that AppRunner.follow returns serves
        // as the details screen.
        day.performItemClick(null, n + 1, 0);
        return AppRunner.follow(main);
    }
}
