/*
 * Robolectric tests of the main activity against a local ApiServer, which is started once for the
 * class. Each test signs in through AppRunner and then drives the navigation drawer. The tests
 * check the start screen, the unread badges and every section's toolbar title. They answer the
 * logout and conference-switch dialogs, after which the default preferences and the events,
 * speakers and alerts tables must be empty. They also set the upgrade flag before a relaunch and
 * check that a fresh download follows. CountingProvider is registered in place of the app's
 * provider so the test can inspect the cursors that opening the drawer creates for its counters.
 */
package com.telrivik.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.home.HomeFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.privider.TelrivikProvider;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen: its start screen, section titles, unread counters, logout and conference
 * switch, and the reload after a database upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void startsAtHomeWithCountersAndTitlesEachSection() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.content(main, R.id.contentContainer, HomeFragment.class);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.action_drawer_logout).isVisible());
        // The badges are the menu items' action views, read here as text.
        assertEquals("2", ((TextView) menu.findItem(R.id.action_drawer_alerts).getActionView()).getText().toString());
        assertEquals("5", ((TextView) menu.findItem(R.id.action_drawer_schedule).getActionView()).getText().toString());
        assertEquals("2", ((TextView) menu.findItem(R.id.action_drawer_products).getActionView()).getText().toString());

        // 0: no title; the schedule clears it for its own bar (EventPagerFragment.configureMenu)
        int[][] sections = {{R.id.action_drawer_home, R.string.c_home}, {R.id.action_drawer_offers, R.string.c_offers},
                {R.id.action_drawer_schedule, 0}, {R.id.action_drawer_speakers, R.string.c_speakers},
                {R.id.action_drawer_favorites, R.string.c_favorites}, {R.id.action_drawer_alerts, R.string.c_alerts},
                {R.id.action_drawer_messages, R.string.c_messages}, {R.id.action_drawer_community, R.string.c_community},
                {R.id.action_drawer_sponsors, R.string.c_sponsors}, {R.id.action_drawer_exhibitors, R.string.c_exhibitors},
                {R.id.action_drawer_products, R.string.c_products}, {R.id.action_drawer_location, R.string.c_locations},
                {R.id.action_drawer_navigation, R.string.navigation}, {R.id.action_drawer_gallery, R.string.c_gallery},
                {R.id.action_drawer_documents, R.string.c_documents}, {R.id.action_drawer_competition, R.string.c_competition},
                {R.id.action_drawer_profile, R.string.c_profile}, {R.id.action_drawer_about, R.string.c_about}};
        // For each pair the test taps the drawer item, waits for the new section and then checks
        // the toolbar title against the paired string resource.
        for (int[] section : sections) {
            // The first row selects home while home is already shown, so its wait passes only if
            // the drawer puts a new fragment instance in the container.
            final Fragment before = content(main);
            AppRunner.drawer(main, section[0]);
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The fragment must also be resumed, so the title is read only after the new
                    // section has gone through its start-up.
                    return content(main) != before && content(main).isResumed();
                }
            });
            // Runs whatever is still queued after the resume before the title is read.
            AppRunner.idle();
            // String.valueOf turns a null title into "null", so an unset title fails against the
            // expected empty string instead of passing.
            assertEquals(section[1] == 0 ? "" : main.getString(section[1]), String.valueOf(main.toolbar.getTitle()));
        }

        // opening the drawer counts again, and closes what it counted with
        Robolectric.setupContentProvider(CountingProvider.class, TelrivikContract.AUTHORITY);
        // The false argument skips the animation, so the drawer is already open when the count is
        // checked.
        main.drawer.openDrawer(GravityCompat.START, false);
        // Exactly three queries with the unread selection must run when the drawer opens, and
        // every cursor they returned must already be closed.
        assertEquals(3, CountingProvider.sCounted.size());
        for (Cursor counted : CountingProvider.sCounted) {
            assertTrue(counted.isClosed());
        }
    }

    /** The app's provider, keeping the cursors of the unread counts. */
    public static class CountingProvider extends TelrivikProvider {
        /**
         * Static so the test can read what the provider instance that Robolectric created has
         * recorded; each matching query appends its cursor here.
         */
        static final List<Cursor> sCounted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only queries whose selection matches this string exactly, trailing space included,
            // are recorded; every query still returns the parent's cursor unchanged.
            if ("is_read LIKE ? ".equals(selection)) {
                sCounted.add(cursor);
            }
            return cursor;
        }
    }

    @Test
    public void attendeeLogsOutToTheSignInWithTheContentWiped() throws Exception {
        // Signing in with an email and code makes the logout item visible, unlike the code-only
        // sign-in of the first test.
        MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action_drawer_logout).isVisible());

        answer(main, R.id.action_drawer_logout, AlertDialog.BUTTON_POSITIVE);

        assertSignedOut(main);
    }

    @Test
    public void switchingConferenceAsksThenReturnsToTheSignIn() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);

        // A negative answer must leave the activity running and the downloaded events in place;
        // the positive answer that follows signs out.
        answer(main, R.id.action_drawer_switch_conference, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertTrue(AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, null) > 0);

        answer(main, R.id.action_drawer_switch_conference, AlertDialog.BUTTON_POSITIVE);
        assertSignedOut(main);
    }

    @Test
    public void databaseUpgradeDownloadsTheContentAgain() throws Exception {
        // Signs in first so that content and preferences exist before the upgrade is simulated.
        AppRunner.signIn("OPEN16", null, null);
        // what TelrivikDBHelper.onUpgrade records
        prefs().edit().putBoolean("db_upgrade", true).commit();

        // A fresh launch is followed through two started activities, and from there the content
        // loader must be reached.
        Activity main = AppRunner.follow(AppRunner.follow(AppRunner.launch()));
        Activity loader = AppRunner.followTo(main, ContentLoaderActivity.class);
        // A default of true means the key must be present and false: the upgrade flag is cleared
        // and the loaded flag reset by the time the loader shows.
        assertFalse(prefs().getBoolean("db_upgrade", true));
        assertFalse(prefs().getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, true));

        AppRunner.followTo(loader, MainActivity.class);
        // A default of false here means the loaded flag must be present and true once the main
        // activity is reached again.
        assertTrue(prefs().getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
    }

    /** Opens a drawer action and answers its dialog. */
    private static void answer(MainActivity main, int item, int button) throws Exception {
        // The earlier dialog is remembered so the wait accepts only a new dialog that is showing,
        // not one left from a previous answer in the same test.
        final android.app.Dialog old = ShadowDialog.getLatestDialog();
        AppRunner.drawer(main, item);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static void assertSignedOut(MainActivity main) throws Exception {
        // The sign-in screen must be reached, the main activity must be finishing, every default
        // preference must be removed and the three content tables must be empty.
        assertTrue(AppRunner.followTo(main, LoginActivity.class) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(0, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, null));
        assertEquals(0, AppRunner.count(TelrivikContract.SpeakersEntry.CONTENT_URI, null));
        assertEquals(0, AppRunner.count(TelrivikContract.AlertsEntry.CONTENT_URI, null));
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppRunner.context());
    }
}
