package com.telrivik.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher to the main screen, as an attendee goes, and the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void openConferenceCodeLeadsThroughTheDownloadToTheMainScreen() throws Exception {
        Activity main = AppRunner.signIn("OPEN16", null, null);

        assertTrue(main instanceof MainActivity);
        assertTrue(AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, null) > 0);
        assertTrue(AppRunner.count(TelrivikContract.SpeakersEntry.CONTENT_URI, null) > 0);
    }

    @Test
    public void closedConferenceAsksForTheAttendee() throws Exception {
        Activity main = AppRunner.signIn("PARTNER16", "dan@example.com", "4821");

        assertTrue(main instanceof MainActivity);
        assertTrue(AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, null) > 0);
    }

    @Test
    public void unknownCodeShowsTheError() throws Exception {
        final Activity login = AppRunner.launch();
        final EditText code = (EditText) login.findViewById(R.id.eventCode);
        code.setText("NOPE");
        login.findViewById(R.id.buttonGo).performClick();

        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getError() != null;
            }
        });
        assertEquals(login.getString(R.string.c_lc_eventcode_error), code.getError().toString());
        assertTrue(login.findViewById(R.id.connectionErrorText).isShown());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        int[] screens = {R.id.action_drawer_home, R.id.action_drawer_offers, R.id.action_drawer_schedule,
                R.id.action_drawer_speakers, R.id.action_drawer_favorites, R.id.action_drawer_alerts,
                R.id.action_drawer_messages, R.id.action_drawer_community, R.id.action_drawer_sponsors,
                R.id.action_drawer_exhibitors, R.id.action_drawer_products, R.id.action_drawer_location,
                R.id.action_drawer_navigation, R.id.action_drawer_gallery, R.id.action_drawer_documents,
                R.id.action_drawer_competition, R.id.action_drawer_profile, R.id.action_drawer_about};
        for (int id : screens) {
            AppRunner.drawer(main, id);
            final Fragment before = content(main);
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return content(main) != before && content(main).isResumed();
                }
            });
        }

        AppRunner.drawer(main, R.id.action_drawer_logout);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens' own starts (a permission request) are not the refresh's
        }
        AppRunner.drawer(main, R.id.action_drawer_refresh);
        Activity loader = AppRunner.follow(main);
        assertTrue(loader instanceof ContentLoaderActivity);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

}
