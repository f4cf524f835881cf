/*
 * Drives the speaker screens end to end under Robolectric against a local ApiServer that the class
 * starts once and stops after its last test. Each test reaches the list through speakers() or a
 * fresh sign-in. It follows a tap into SpeakerDetailsActivity with AppRunner.follow, then checks
 * the shown views and the intents that activity starts, read back from its shadow. Anything that
 * settles later, such as the photo, the events list or the favourite flag, is polled with
 * AppRunner.waitFor before it is asserted.
 */
package com.telrivik.android.app.speakers;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Speakers: the list, a speaker's details with the contact and social actions and their events, and
 * the favourite star.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    /**
     * Shared by every test in the class; started in startServer before the first test and stopped
     * in stopServer after the last.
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
    public void aSpeakersDetailsShowThemTheirContactsAndTheirEvents() throws Exception {
        // speakers() returns only once the list has an adapter, so the count below reads a filled
        // list.
        MainActivity main = speakers();
        ListView list = (ListView) main.findViewById(R.id.speakersList);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 0, which text() then
        // reads by view id.
        assertEquals("Maria Lopez", text(list.getAdapter().getView(0, null, list), R.id.speakerName));
        assertEquals("Lopez Consulting, Founder", text(list.getAdapter().getView(0, null, list), R.id.speakerCompany));

        list.performItemClick(null, 0, 0);
        // follow hands back the activity that the row tap started, here the details of the first
        // row.
        final Activity details = AppRunner.follow(main);
        assertTrue(details instanceof SpeakerDetailsActivity);
        assertEquals("Maria Lopez", text(details.findViewById(R.id.speakerName), R.id.speakerName));
        assertEquals("Lopez Consulting, Founder", text(details.findViewById(R.id.speakerCompanyData), R.id.speakerCompanyData));
        assertEquals("Mobile strategist.", text(details.findViewById(R.id.speakerDescription), R.id.speakerDescription));
        // The photo arrives after the activity starts, so the test polls until the ImageView holds
        // a drawable.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) details.findViewById(R.id.speakerPhoto)).getDrawable() != null;
            }
        });
        // Contacts this speaker has no data for are hidden rather than shown empty.
        for (int gone : new int[]{R.id.phone, R.id.facebook, R.id.linked_in}) {
            assertEquals(View.GONE, details.findViewById(gone).getVisibility());
        }
        details.findViewById(R.id.email).performClick();
        // The e-mail tap starts an intent that carries the mail intent under EXTRA_INTENT, as a
        // chooser does. The sendto action and the mailto address are therefore read from that
        // inner intent.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:maria@example.com", mail.getDataString());
        details.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/#!/marialopez", shadowOf(details).getNextStartedActivity().getDataString());

        ListView events = (ListView) details.findViewById(R.id.speakesEventsLV);
        // Rows 1 and 2 of the events list are the speaker's events. A tap on row 2 opens
        // EventDetailsActivity with that event's id passed as a string extra.
        assertEquals("Opening keynote", text(events.getAdapter().getView(1, null, events), R.id.event));
        assertEquals("Closing panel", text(events.getAdapter().getView(2, null, events), R.id.event));
        events.performItemClick(null, 2, 0);
        Intent event = shadowOf(details).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("15", event.getStringExtra("KEY_ID_EVENT"));
    }

    @Test
    public void aSpeakerWithoutPhotoDescriptionOrEventsShowsTheRest() throws Exception {
        MainActivity main = speakers();
        // Removing every events_has_speakers link of speaker 503 before opening the third row
        // leaves that speaker with no events.
        AppRunner.context().getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, "id_speaker LIKE ?", new String[]{"503"});
        ((ListView) main.findViewById(R.id.speakersList)).performItemClick(null, 2, 0);
        final Activity details = AppRunner.follow(main);

        assertEquals("Ewa Nowak", text(details.findViewById(R.id.speakerName), R.id.speakerName));
        assertEquals("Testlab, QA lead", text(details.findViewById(R.id.speakerCompanyData), R.id.speakerCompanyData));
        assertEquals(View.GONE, details.findViewById(R.id.descriptionHeader).getVisibility());
        // A speaker without a photo leaves the ImageView with no drawable.
        assertEquals(null, ((ImageView) details.findViewById(R.id.speakerPhoto)).getDrawable());
        for (int gone : new int[]{R.id.email, R.id.phone, R.id.facebook, R.id.linked_in, R.id.twitter}) {
            assertEquals(View.GONE, details.findViewById(gone).getVisibility());
        }
        // the speaker's own row stands in the list; a tap on it opens nothing
        final ListView events = (ListView) details.findViewById(R.id.speakesEventsLV);
        // The events list fills later; for this speaker it settles at two rows.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.getAdapter().getCount() == 2;
            }
        });
        // Each call pops one started intent, so the empty loop drains the queue until it returns
        // null. After it, any intent found can only come from the tap below.
        while (shadowOf(details).getNextStartedActivity() != null) {
            // the starts so far (a permission request) are not the list's
        }
        events.performItemClick(null, 1, 0);
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void speakersNotStoredAreFetchedAndAnAnswerAfterLeavingIsDropped() throws Exception {
        // Signs in and then empties the speakers table, so opening the list can fill it only from
        // the server.
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.context().getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
        ScheduleTest.open(main, R.id.action_drawer_speakers);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.speakersList)).getCount() == 3;
            }
        });
        // Keeps the list fragment, then replaces it with the schedule. Handing it an empty JSON
        // array afterwards must not throw, although it no longer shows.
        SpeakerListFragment left = (SpeakerListFragment) ScheduleTest.content(main);
        ScheduleTest.open(main, R.id.action_drawer_schedule);
        left.onDataReceived("[]");
    }

    @Test
    public void theStarAddsTheSpeakerToTheFavourites() throws Exception {
        final MainActivity main = speakers();
        ((ListView) main.findViewById(R.id.speakersList)).performItemClick(null, 1, 0);
        final Activity details = AppRunner.follow(main);
        // The star's state is written asynchronously, so the test waits until the button turns
        // selected.
        details.findViewById(R.id.addToFav).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.addToFav).isSelected();
            }
        });

        ScheduleTest.open(main, R.id.action_drawer_favorites);
        // The favourites screen is a pager with a spinner in the toolbar; selecting item 1
        // switches it to the list of favourite speakers.
        ScheduleTest.waitForPager(main);
        ((AppCompatSpinner) main.findViewById(R.id.spinner_toolbar)).setSelection(1);
        // The list view and its adapter can both be absent until that page loads, hence the null
        // checks before the count.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.speakersList);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.speakersList);
        assertEquals("Tom Berg", text(list.getAdapter().getView(0, null, list), R.id.speakerName));
    }

    /**
     * Opens the app on the speakers screen through the drawer and waits until the list's adapter
     * is set, so callers can read rows straight away.
     */
    private static MainActivity speakers() throws Exception {
        final MainActivity main = ScheduleTest.open(R.id.action_drawer_speakers);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.speakersList)).getAdapter() != null;
            }
        });
        return main;
    }
}
