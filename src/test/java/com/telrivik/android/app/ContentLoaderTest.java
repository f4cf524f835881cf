/*
 * Tests the download that follows the sign-in. openConferenceLoader enters the open conference's
 * code and builds the ContentLoaderActivity the login starts, but only up to create, so a test can
 * attach watchers before start and resume begin the download; the other tests go through
 * AppRunner.signIn. All tests share one ApiServer. The failure tests either stop it or override
 * some of its answers with setAnswer, and a finally block restarts it or clears the overrides so
 * later tests and the class teardown find the normal server. The flag
 * ContentLoaderActivity.KEY_CONTENT_LOADED in the default preferences tells whether a full
 * download finished, and the launcher test relies on it.
 */
package com.telrivik.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.events.details.EventDetailsFragment;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content download after the sign-in: what it stores, its steps, the error dialog, the
 * favourites it keeps, and the launcher once content is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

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
    public void downloadStoresEverySectionShowingItsSteps() throws Exception {
        // Created but not started, so the watcher below sees every step text the download sets.
        ActivityController<ContentLoaderActivity> loader = openConferenceLoader();
        final List<String> steps = new ArrayList<>();
        TextView info = (TextView) loader.get().findViewById(R.id.progressInfo);
        // The text already set by create is taken as the first step, since a TextWatcher reports
        // only later changes.
        steps.add(info.getText().toString());
        info.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each change adds one entry, so the comparison below demands that each step text
                // is set exactly once, in order: 13 steps from about to coffee.
                steps.add(s.toString());
            }
        });
        loader.start().resume().visible();

        // follow() waits for the loader to start the next activity, which happens only after the
        // download ends.
        assertTrue(AppRunner.follow(loader.get()) instanceof MainActivity);
        List<String> expected = new ArrayList<>();
        for (int step : new int[]{R.string.c_downloading_about, R.string.c_downloading_events,
                R.string.c_downloading_speakers, R.string.c_downloading_sponsors, R.string.c_downloading_locations,
                R.string.c_downloading_docs, R.string.c_downloading_galleries, R.string.c_downloading_contest,
                R.string.c_downloading_alerts, R.string.c_downloading_exhibitors, R.string.c_downloading_products,
                R.string.c_downloading_offers, R.string.c_downloading_coffee}) {
            expected.add(loader.get().getString(step));
        }
        assertEquals(expected, steps);
        // A full bar is 100, the loader's progress once every step is done.
        assertEquals(100, ((ProgressBar) loader.get().findViewById(R.id.contentProgress)).getProgress());

        SharedPreferences prefs = prefs();
        // Defaults that the server's data cannot produce (0, the empty string, false) make a
        // missing key fail the check.
        assertEquals(1, prefs.getLong("KEY_ID_CONFERENCE", 0));
        assertEquals("Mobile Days 2016", prefs.getString("KEY_CONFERENCE_NAME", ""));
        assertEquals("Mobile quiz", prefs.getString("CONTEST_TITLE", ""));
        assertTrue(prefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
        // Paired by index with tables: 5 events, 3 speakers, and 2 rows in each of the other nine
        // tables.
        int[] rows = {5, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        Uri[] tables = {TelrivikContract.EventsEntry.CONTENT_URI, TelrivikContract.SpeakersEntry.CONTENT_URI,
                TelrivikContract.SponsorsEntry.CONTENT_URI, TelrivikContract.LocationsEntry.CONTENT_URI,
                TelrivikContract.DocumentsEntry.CONTENT_URI, TelrivikContract.AlbumsEntry.CONTENT_URI,
                TelrivikContract.QuestionsEntry.CONTENT_URI, TelrivikContract.AlertsEntry.CONTENT_URI,
                TelrivikContract.ExhibitorsEntry.CONTENT_URI, TelrivikContract.ProductsEntry.CONTENT_URI,
                TelrivikContract.OffersEntry.CONTENT_URI};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i].toString(), rows[i], AppRunner.count(tables[i], null));
        }
        // These tables are filled as side parts of the sections above; only that they are not
        // empty is checked.
        for (Uri table : new Uri[]{TelrivikContract.TracksEntry.CONTENT_URI, TelrivikContract.RoomsEntry.CONTENT_URI,
                TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, TelrivikContract.FloorPlansEntry.CONTENT_URI,
                TelrivikContract.PhotosEntry.CONTENT_URI}) {
            assertTrue(table.toString(), AppRunner.count(table, null) > 0);
        }
    }

    @Test
    public void failedStepOffersRetryFromThatStepOrTheApp() throws Exception {
        // Started at once, since no watcher is needed here.
        ActivityController<ContentLoaderActivity> loader = openConferenceLoader().start().resume().visible();
        final TextView info = (TextView) loader.get().findViewById(R.id.progressInfo);
        final List<String> first = Arrays.asList(loader.get().getString(R.string.c_downloading_about),
                loader.get().getString(R.string.c_downloading_events));
        // Waits until the download is past its first two steps, so the failure below hits a later
        // one.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.contains(info.getText().toString());
            }
        });
        // With the server gone, the next request fails and the loader shows its error dialog.
        sServer.stop();
        try {
            AlertDialog dialog = waitForDialog(null);
            String failed = info.getText().toString();

            // The positive button retries from the failed step: the step text stays the same, and
            // with the server still down a new dialog follows.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(failed, info.getText().toString());
            // Passing the old dialog makes the wait ignore it and take only the one the retry
            // brings.
            dialog = waitForDialog(dialog);
            // The negative button goes on to the app without the missing content.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

            assertTrue(AppRunner.follow(loader.get()) instanceof MainActivity);
            // The flag stays false because the download never finished.
            assertFalse(prefs().getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
        } finally {
            // Restarted even if an assertion fails, so later tests and stopServer find a running
            // server; sServer must be replaced because the old one was stopped.
            sServer = AppRunner.startServer();
        }
    }

    @Test
    public void unreadableAlbumsOfferRetry() throws Exception {
        // an album without its id, then (retried) an album's photos without their lists
        sServer.setAnswer("dmsGalleries/getAll", "[{\"name\": \"Day 1\"}]");
        // The overrides are undone in finally, so a failure here cannot leak them into other
        // tests.
        try {
            ActivityController<ContentLoaderActivity> loader = openConferenceLoader().start().resume().visible();
            TextView info = (TextView) loader.get().findViewById(R.id.progressInfo);
            AlertDialog dialog = waitForDialog(null);
            // An album without its id fails the galleries step, and the dialog shows while its
            // text is still on screen.
            assertEquals(loader.get().getString(R.string.c_downloading_galleries), info.getText().toString());

            // On retry the album list reads normally but an album's photos come back as an empty
            // object, so the step fails again at reading the photos.
            sServer.setAnswer("dmsGalleries/getAll", null);
            sServer.setAnswer("dmsGalleries/getOneById", "{}");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForDialog(dialog);
            // The retry began again at galleries rather than at the first step.
            assertEquals(loader.get().getString(R.string.c_downloading_galleries), info.getText().toString());
        } finally {
            sServer.setAnswer("dmsGalleries/getAll", null);
            sServer.setAnswer("dmsGalleries/getOneById", null);
        }
    }

    @Test
    public void favouritesStayAcrossARefresh() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // The event id goes in as a string and the speaker id as a long, each under the key its
        // details screen reads; the ? in each selection is bound to the id.
        favourite(new Intent(main, EventDetailsActivity.class).putExtra(EventDetailsFragment.KEY_ID_EVENT, "12"),
                TelrivikContract.EventsEntry.CONTENT_URI, "id_event LIKE ? AND is_favorite LIKE 1", "12");
        favourite(new Intent(main, SpeakerDetailsActivity.class).putExtra("KEY_ID_SPEAKER", 502L),
                TelrivikContract.SpeakersEntry.CONTENT_URI, "id_speaker LIKE ? AND is_favorite LIKE 1", "502");

        // followTo passes over any other activity the main screen starts and waits for the loader.
        AppRunner.drawer(main, R.id.action_drawer_refresh);
        Activity loader = AppRunner.followTo(main, ContentLoaderActivity.class);
        // The default true means this passes only if the flag was written false once the refresh
        // began.
        assertFalse(prefs().getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, true));
        assertTrue(AppRunner.follow(loader) instanceof MainActivity);

        assertTrue(prefs().getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
        // Exactly one favourite in each table, and it is the marked row, so the refresh neither
        // lost nor added favourites.
        assertEquals(1, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, "is_favorite LIKE 1"));
        assertEquals(1, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, "id_event LIKE 12 AND is_favorite LIKE 1"));
        assertEquals(1, AppRunner.count(TelrivikContract.SpeakersEntry.CONTENT_URI, "is_favorite LIKE 1"));
        assertEquals(1, AppRunner.count(TelrivikContract.SpeakersEntry.CONTENT_URI, "id_speaker LIKE 502 AND is_favorite LIKE 1"));
    }

    @Test
    public void withContentStoredTheLauncherGoesStraightToTheMainScreen() throws Exception {
        // The first sign-in stores content and sets the flag the launcher checks.
        AppRunner.signIn("OPEN16", null, null);

        Activity login = AppRunner.launch();
        // With content stored, the login screen finishes itself at once and starts the loader.
        assertTrue(login.isFinishing());
        Activity loader = AppRunner.follow(login);
        assertTrue(loader instanceof ContentLoaderActivity);
        assertTrue(AppRunner.follow(loader) instanceof MainActivity);
        // the finishing loader starts no download
        assertEquals("", ((TextView) loader.findViewById(R.id.progressInfo)).getText().toString());
    }

    /** The open conference's code, up to the loader it starts, created but not yet started. */
    private static ActivityController<ContentLoaderActivity> openConferenceLoader() throws Exception {
        // Same steps as AppRunner.signIn up to the code's answer, but the started intent is kept
        // instead of being run through setup.
        final Activity login = AppRunner.launch();
        ((EditText) login.findViewById(R.id.eventCode)).setText("OPEN16");
        login.findViewById(R.id.buttonGo).performClick();
        final Intent[] next = new Intent[1];
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Only create runs, so the download has not begun when the caller gets the controller.
        return Robolectric.buildActivity(ContentLoaderActivity.class, next[0]).create();
    }

    /** Opens a details screen and taps its favourite button. */
    private static void favourite(Intent details, final Uri table, final String selection, final String id) throws Exception {
        // start() runs the full setup and idles the looper once before the tap.
        Activity screen = AppRunner.start(details);
        screen.findViewById(R.id.addToFav).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The write is not done when the click returns, so this waits until exactly one
                // row matches the selection.
                return AppRunner.count(table, selection, id) == 1;
            }
        });
    }

    /**
     * With old null, any showing dialog is taken; with a previous dialog, the wait lasts until a
     * different one shows. The result is cast to AlertDialog, which is what the loader's error
     * dialog is.
     */
    private static AlertDialog waitForDialog(final Dialog old) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != old && d.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        // The application's default preferences, where the tests read the conference keys and the
        // content flag.
        return PreferenceManager.getDefaultSharedPreferences(AppRunner.context());
    }
}
