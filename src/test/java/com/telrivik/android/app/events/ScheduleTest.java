/*
 * Checks the schedule screens of MainActivity, TrackActivity and RoomActivity against a local
 * ApiServer by reading the views that the list adapters bind. The helpers chain together: open
 * signs in and picks a drawer item through replaced, which waits for a new resumed fragment in
 * contentContainer. waitForPager then waits for the day pages, and day and row pull out a day's
 * ListView and bind one row, skipping the header at position 0. Much of the app's work lands
 * asynchronously, so steps poll with AppRunner.waitFor rather than assert at once. The event
 * details tests reuse several of these public helpers.
 */
package com.telrivik.android.app.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.list.RoomActivity;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule: a page a day, its rows, the filter drawer's tracks and rooms, search, favourites, a row's
 * poll, and the refresh a schedule notification brings, which keeps the stars.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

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
    public void eachDayHasAPageWithItsEvents() throws Exception {
        MainActivity main = open(R.id.action_drawer_schedule);
        ViewPager pager = waitForPager(main);

        // Two conference days give two pages; each title puts the weekday and the date on separate
        // lines.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Monday, \n13 Jun 2016", pager.getAdapter().getPageTitle(0).toString());
        ListView day = day(pager, 0);
        // The adapter count includes the header row, so 4 items mean 3 events.
        assertEquals(3, day.getAdapter().getCount() - 1);
        View keynote = row(day, 0);
        assertEquals("9:30 10:30 Opening keynote", text(keynote, R.id.eventStart) + " " + text(keynote, R.id.eventEnd) + " " + text(keynote, R.id.eventName));
        assertEquals(main.getString(R.string.c_event_at) + " Hall A/Expo Centre", text(keynote, R.id.eventPlace));
        // The speakers text starts with a line break before the first name.
        assertEquals("\nMaria Lopez", text(keynote, R.id.speakers));
        assertEquals("Business", text(keynote, R.id.trackName));
        // Business is track 1 and takes the first entry of TrackColors; Development takes the
        // second further down.
        int business = main.getResources().getIntArray(R.array.TrackColors)[0];
        assertEquals(business, ((GradientDrawable) keynote.findViewById(R.id.trackMark).getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.vote).getVisibility());
        View lunch = row(day, 2);
        // The lunch row has no track and no poll, so the track block is removed from the layout
        // while the vote button only keeps its space.
        assertEquals(View.GONE, lunch.findViewById(R.id.trackContainer).getVisibility());
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.vote).getVisibility());

        keynote.findViewById(R.id.trackContainer).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        // Tapping the track opens TrackActivity with the row's track id, 1.
        assertEquals(1, track.getLongExtra(TrackActivity.KEY_ID_TRACK, 0));

        keynote.findViewById(R.id.vote).performClick();
        // Without a signed-in attendee, the vote button answers with an alert instead of the poll.
        assertEquals(main.getString(R.string.c_vote_not_logged_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aSignedInAttendeeVotesOnceInAnEventsPoll() throws Exception {
        // Signs in with a code, an email and a PIN so that the poll can be answered.
        MainActivity main = open((MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821"), R.id.action_drawer_schedule);
        View workshop = row(day(waitForPager(main), 0), 1);
        assertEquals("Roadmap workshop", text(workshop, R.id.eventName));

        // The same answer is sent twice: the first vote must toast that it was sent, and the
        // repeat must toast the failure.
        for (int vote : new int[]{R.string.c_vote_sent, R.string.c_vote_failed}) {
            workshop.findViewById(R.id.vote).performClick();
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
                    // The dialog counts as ready only once it shows and both answers have been
                    // loaded into the radio group.
                    return shown != null && shown.isShowing() && ((RadioGroup) shown.findViewById(R.id.voteAnswers)).getChildCount() == 2;
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // findViewById called on the question view itself returns that view, so text reads it
            // directly.
            assertEquals("Was the workshop useful?", text(dialog.findViewById(R.id.voteQuestion), R.id.voteQuestion));
            ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.voteAnswers)).getChildAt(0)).setChecked(true);
            // Checks the first answer and confirms with the positive button.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            final String answer = main.getString(vote);
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answer.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
    }

    @Test
    public void theFilterDrawerOpensATrackAndARoomWithTheirEvents() throws Exception {
        MainActivity main = open(R.id.action_drawer_schedule);
        waitForPager(main);
        ListView filters = (ListView) main.findViewById(R.id.filterListView);
        // Reads every drawer row through the adapter, headers included.
        String[] names = new String[filters.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(filters.getAdapter().getView(i, null, filters), R.id.filterNameTextView);
        }
        assertEquals("[" + main.getString(R.string.rooms) + ", Hall A, Room 2, " + main.getString(R.string.tracks) + ", Business, Development]",
                java.util.Arrays.toString(names));

        // Position 5 is Development, since the list runs: Rooms header, Hall A, Room 2, Tracks
        // header, Business, Development.
        filters.performItemClick(null, 5, 5);
        Activity track = AppRunner.follow(main);
        assertTrue(track instanceof TrackActivity);
        // Development has an event on each day, so the track screen has two pages.
        ViewPager pager = waitForPager(track);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Offline-first apps", text(row(day(pager, 0), 0), R.id.eventName));
        assertEquals("Testing on the JVM", text(row(day(pager, 1), 0), R.id.eventName));
        assertEquals("Development", ((AppCompatActivity) track).getSupportActionBar().getTitle());
        int development = main.getResources().getIntArray(R.array.TrackColors)[1];
        // The track screen's background takes the track's colour, the second entry of TrackColors.
        assertEquals(development, ((ColorDrawable) track.findViewById(R.id.trackContentContainer).getBackground()).getColor());

        // Position 1 is Hall A, the first room under the Rooms header.
        filters.performItemClick(null, 1, 1);
        Activity room = AppRunner.follow(main);
        assertTrue(room instanceof RoomActivity);
        pager = waitForPager(room);
        assertEquals(2, pager.getAdapter().getCount());
        // Hall A has one event on the first day, besides the header row.
        assertEquals(1, day(pager, 0).getAdapter().getCount() - 1);
        assertEquals("Opening keynote", text(row(day(pager, 0), 0), R.id.eventName));
        assertEquals("Closing panel", text(row(day(pager, 1), 0), R.id.eventName));
        assertEquals("Hall A", ((AppCompatActivity) room).getSupportActionBar().getTitle());
    }

    @Test
    public void searchListsTheMatchesOrSaysThereAreNone() throws Exception {
        final MainActivity main = open(R.id.action_drawer_schedule);
        waitForPager(main);
        // Searching for panel leaves one page with one match.
        search(main, "panel");
        ViewPager pager = (ViewPager) main.findViewById(R.id.eventListPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, day(pager, 0).getAdapter().getCount() - 1);
        assertEquals("Closing panel", text(row(day(pager, 0), 0), R.id.eventName));

        // Tapping the search item again closes the search and brings back the full two-day
        // schedule.
        replaced(main, new Runnable() {
            @Override
            public void run() {
                ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
            }
        });
        assertEquals(2, waitForPager(main).getAdapter().getCount());
        search(main, "nothing like it");
        pager = (ViewPager) main.findViewById(R.id.eventListPager);
        assertEquals(1, pager.getAdapter().getCount());
        // With no match, the single page has an empty title and shows the search's empty view.
        assertEquals("", pager.getAdapter().getPageTitle(0));
        assertTrue(emptyShown(pager, R.id.emptySearch));
    }

    @Test
    public void aRowsStarMakesAFavouriteThatTheFavouritesListUntilItIsTakenOff() throws Exception {
        MainActivity main = open(R.id.action_drawer_schedule);
        ViewPager pager = waitForPager(main);
        // Stars the second event of the first day.
        star(row(day(pager, 0), 1));

        main = open(main, R.id.action_drawer_favorites);
        pager = waitForPager(main);
        assertEquals(1, pager.getAdapter().getCount());
        ListView day = day(pager, 0);
        // The favourites list shows just that event, on a single page.
        assertEquals(1, day.getAdapter().getCount() - 1);
        assertEquals("Offline-first apps", text(row(day, 0), R.id.eventName));

        // Taking the star off from the favourites list clears the page title at once; the empty
        // view shows once the list is reopened.
        star(row(day, 0));
        assertEquals("", pager.getAdapter().getPageTitle(0));
        main = open(main, R.id.action_drawer_favorites);
        assertTrue(emptyShown(waitForPager(main), R.id.empty));
    }

    @Test
    public void aScheduleNotificationReloadsTheEventsWithTheirTracksAndSpeakers() throws Exception {
        MainActivity main = open(R.id.action_drawer_schedule);
        // Stars the second event of the second day; this star must survive the refresh.
        star(row(day(waitForPager(main), 1), 1));
        // A stored favourite 112 (once 12), whose digits hold 11 and 12; the refresh no longer lists it.
        ContentValues moved = new ContentValues();
        moved.put("id_event", 112);
        moved.put("is_favorite", 1);
        // LIKE with no wildcard matches id 12 exactly, so only that row is moved and starred.
        AppRunner.context().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, moved, "id_event LIKE ?", new String[]{"12"});
        // Opening MainActivity as if from an events notification makes it fetch the events again.
        final MainActivity pushed = notified(main, "events");
        ViewPager pager = waitForPager(pushed);

        assertEquals(2, pager.getAdapter().getCount());
        View panel = row(day(pager, 1), 1);
        assertEquals("Closing panel", text(panel, R.id.eventName));
        // After the reload, the panel carries both its speakers and the Business track colour
        // again.
        assertEquals("\nMaria Lopez\nTom Berg", text(panel, R.id.speakers));
        assertEquals("Business", text(panel, R.id.trackName));
        int business = main.getResources().getIntArray(R.array.TrackColors)[0];
        assertEquals(business, ((GradientDrawable) panel.findViewById(R.id.trackMark).getBackground()).getColor().getDefaultColor());
        assertEquals(1, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, "id_event LIKE 15 AND is_favorite LIKE 1"));
        // Event 15 holds the only star left, so the star on row 112 does not survive the refresh.
        assertEquals(1, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, "is_favorite LIKE 1"));
        // only the event new to the table, 12, is unread
        assertEquals(1, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, "is_read LIKE 'false'"));
        panel.findViewById(R.id.trackContainer).performClick();
        // The refreshed row's track link still opens a track with two day pages.
        assertEquals(2, waitForPager(AppRunner.follow(pushed)).getAdapter().getCount());
    }

    @Test
    public void aTrackOrRoomWithoutEventsOrStoredTrackShowsAnEmptyPage() throws Exception {
        MainActivity main = open(R.id.action_drawer_schedule);
        // Removes track 2 together with its events, so its screens have nothing to show.
        AppRunner.context().getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, "id_track LIKE ?", new String[]{"2"});
        AppRunner.context().getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, "id_track LIKE ?", new String[]{"2"});

        Activity track = AppRunner.start(new Intent(main, TrackActivity.class).putExtra(TrackActivity.KEY_ID_TRACK, 2L));
        assertTrue(emptyShown(waitForPager(track), R.id.empty));
        // With no stored track, the screen falls back to the action bar colour.
        assertEquals(main.getResources().getColor(R.color.c_actionbar), ((ColorDrawable) track.findViewById(R.id.trackContentContainer).getBackground()).getColor());
        Activity room = AppRunner.start(new Intent(main, RoomActivity.class)
                .putExtra(RoomActivity.KEY_ID_ROOM, 2L).putExtra(RoomActivity.KEY_ROOM_COLOR, "-16776961"));
        assertTrue(emptyShown(waitForPager(room), R.id.empty));
    }

    /** Taps a row's star and waits for its turn to end, which flips the star. */
    private static void star(View row) throws Exception {
        final View star = row.findViewById(R.id.addToFavs);
        final boolean before = star.isSelected();
        star.performClick();
        // The click must start an animation, and the selected state flips only later, so the
        // helper polls for the change.
        assertTrue(star.getAnimation() != null);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return star.isSelected() != before;
            }
        });
    }

    /** MainActivity opened from a push notification of the given section; waits for the section and its download. */
    public static MainActivity notified(MainActivity main, String section) throws Exception {
        Intent intent = new Intent(main, MainActivity.class)
                .putExtra(MainActivity.KEY_NOTIFICATION_ACTION, section).putExtra(MainActivity.KEY_NOTIFICATION, true);
        final MainActivity pushed = (MainActivity) AppRunner.start(intent);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = content(pushed);
                // Waits until the fragment tagged TAG_NOTIFICATION sits in the content container
                // and is resumed.
                return f != null && MainActivity.TAG_NOTIFICATION.equals(f.getTag()) && f.isResumed();
            }
        });
        // Idles the main looper fifty times with 20 ms pauses, about a second in all.
        for (int i = 0; i < 50; i++) {
            // the section's download answers meanwhile
            AppRunner.idle();
            Thread.sleep(20);
        }
        return pushed;
    }

    /** Whether the first page's list shows the given empty view (a stub, inflated). */
    private static boolean emptyShown(ViewPager pager, final int stub) throws Exception {
        final View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub's own id disappears once the stub is inflated and replaced by its
                // layout.
                return page.findViewById(stub) == null;
            }
        });
        // A single adapter item means only the header row is left, so the page shows the empty
        // view.
        return ((ListView) page.findViewById(R.id.eventsList)).getAdapter().getCount() == 1;
    }

    /** Does what replaces the content, and waits until the new content is shown. */
    public static void replaced(final MainActivity main, Runnable action) throws Exception {
        // Remembers the current fragment so the wait below can tell when another one has taken its
        // place.
        final Fragment before = content(main);
        action.run();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new fragment must differ from the old one and also be resumed before the
                // content counts as shown.
                return content(main) != before && content(main).isResumed();
            }
        });
    }

    private static void search(final MainActivity main, final String text) throws Exception {
        replaced(main, new Runnable() {
            @Override
            public void run() {
                ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
                ((EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.searchET)).setText(text);
            }
        });
        // Waits for the pager that holds the results.
        waitForPager(main);
    }

    public static MainActivity open(int item) throws Exception {
        // Signs in with the open code and no email or password.
        return open((MainActivity) AppRunner.signIn("OPEN16", null, null), item);
    }

    public static MainActivity open(final MainActivity main, final int item) throws Exception {
        replaced(main, new Runnable() {
            @Override
            public void run() {
                AppRunner.drawer(main, item);
            }
        });
        return main;
    }

    public static Fragment content(MainActivity main) {
        // The fragment now in contentContainer, or null before any has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** The schedule pager once its pages are built and shown. */
    public static ViewPager waitForPager(final Activity activity) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.eventListPager);
                // The pager counts as ready once it holds more child views than it has pages.
                return pager != null && pager.getAdapter() != null && pager.getChildCount() > pager.getAdapter().getCount();
            }
        });
        return (ViewPager) activity.findViewById(R.id.eventListPager);
    }

    /** A day's event list (its first row is the header). */
    public static ListView day(ViewPager pager, int page) {
        // instantiateItem returns the fragment for that position, and its view holds the day's
        // list.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.eventsList);
    }

    /** The n-th event row of a day's list, as the list binds it. */
    public static View row(ListView list, int n) {
        // Position n + 1 skips the header, and measure lays out the bound row with unspecified
        // size.
        View row = list.getAdapter().getView(n + 1, null, list);
        row.measure(0, 0);
        return row;
    }

    public static String text(View view, int id) {
        // Casts the found view to TextView, so the id must name one.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
