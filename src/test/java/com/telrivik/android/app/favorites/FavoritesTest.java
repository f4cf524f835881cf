/*
 * Signs in and confirms that favourites start empty. It then marks one event from the schedule and
 * one speaker from their page, and checks that the favourites screen shows each under its spinner
 * choice. Each mark is confirmed in the content provider by waitForFavourite, which returns the
 * stored name that is then looked for on screen. The helpers hand AppRunner.waitFor conditions on
 * screen text, view visibility or a provider query.
 */
package com.telrivik.android.app.favorites;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites, from the drawer: the toolbar's spinner switches between the favourite events and
 * the favourite speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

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
    public void favouritesSwitchBetweenFavouriteEventsAndSpeakers() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        open(main);
        // With nothing marked, the page shows the empty-events message; that starting state
        // matters because waitForFavourite later expects exactly one marked row.
        waitForScreen(main, "No events to show.");

        // An event faved in the schedule, a speaker on their page.
        AppRunner.drawer(main, R.id.action_drawer_schedule);
        AppRunner.content(main, R.id.contentContainer, EventPagerFragment.class);
        waitForShown(main, R.id.addToFavs).performClick();
        // The query must find exactly one favourite event, so this passes only once the click
        // above marked a single row.
        final String event = waitForFavourite(TelrivikContract.EventsEntry.CONTENT_URI, "name");
        AppRunner.drawer(main, R.id.action_drawer_speakers);
        AppRunner.content(main, R.id.contentContainer, SpeakerListFragment.class);
        // Drains the queue of started activities, so the follow() after the list click gets the
        // speaker's page rather than an earlier start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own starts (a permission request) are not the list's
        }
        ((ListView) waitForShown(main, R.id.speakersList)).performItemClick(null, 0, 0);
        Activity speaker = AppRunner.follow(main);
        waitForShown(speaker, R.id.addToFav).performClick();
        final String lastname = waitForFavourite(TelrivikContract.SpeakersEntry.CONTENT_URI, "lastname");

        FavoritesFragment favorites = open(main);
        AppCompatSpinner spinner = (AppCompatSpinner) main.findViewById(R.id.spinner_toolbar);
        assertTrue(spinner.isShown());
        waitForScreen(main, "Favourite events\n");
        waitForScreen(main, event + "\n");
        // Each spinner change swaps the child fragment in favoritesContainer, which the instanceof
        // checks on the child fragment manager confirm in both directions.
        spinner.setSelection(1);
        waitForScreen(main, "Favourite speakers\n");
        waitForScreen(main, lastname);
        assertTrue(favorites.getChildFragmentManager().findFragmentById(R.id.favoritesContainer) instanceof SpeakerListFragment);
        spinner.setSelection(0);
        waitForScreen(main, event + "\n");
        assertTrue(favorites.getChildFragmentManager().findFragmentById(R.id.favoritesContainer) instanceof EventPagerFragment);
    }

    private static FavoritesFragment open(MainActivity main) throws Exception {
        AppRunner.drawer(main, R.id.action_drawer_favorites);
        FavoritesFragment favorites = AppRunner.content(main, R.id.contentContainer, FavoritesFragment.class);
        // The title check confirms the drawer selection reached the favourites section, not only
        // that the fragment was attached.
        assertEquals("Favourites", main.getSupportActionBar().getTitle());
        return favorites;
    }

    private static void waitForScreen(final Activity activity, final String text) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.screen(activity).contains(text);
            }
        });
    }

    private static View waitForShown(final Activity activity, final int id) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                // For a ListView, being shown is not enough; it must also have at least one row
                // before it is handed back for a click.
                return view != null && view.isShown() && (!(view instanceof ListView) || ((ListView) view).getCount() > 0);
            }
        });
        return activity.findViewById(id);
    }

    /** Waits for the one favourite row of the table, and gives its column. */
    private static String waitForFavourite(final Uri table, final String column) throws Exception {
        // A one-element array carries the column value out of the anonymous Callable, which can
        // capture only final locals.
        final String[] value = new String[1];
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Filters on is_favorite LIKE 1; the cursor is closed on every attempt, whether or
                // not the row was found.
                Cursor c = AppRunner.context().getContentResolver().query(table, null, "is_favorite LIKE 1", null, null);
                boolean one = c.getCount() == 1 && c.moveToFirst();
                if (one) {
                    value[0] = c.getString(c.getColumnIndex(column));
                }
                c.close();
                return one;
            }
        });
        return value[0];
    }
}
