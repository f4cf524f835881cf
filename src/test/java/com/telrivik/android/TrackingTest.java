package com.telrivik.android;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.telrivik.android.app.about.AboutConferenceFragment;
import com.telrivik.android.app.home.HomeFragment;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The tracking preference (App.TRACKING_PREF_KEY) opts the app out of analytics and back in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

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
    public void trackingPreferenceOptsAnalyticsOutAndIn() throws Exception {
        Activity main = AppRunner.signIn("OPEN16", null, null);
        assertEquals(1, aboutHitsAfterOpeningAbout(main));

        // Nothing else holds on to what App registered for the preference: a collection must not drop it.
        System.gc();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(App.TRACKING_PREF_KEY, true).commit();
        assertEquals(1, aboutHitsAfterOpeningAbout(main));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(App.TRACKING_PREF_KEY, false).commit();
        assertEquals(2, aboutHitsAfterOpeningAbout(main));
    }

    /** Opens About (from Home, so that the screen is opened anew) and counts its screen hits. */
    private static int aboutHitsAfterOpeningAbout(Activity main) throws Exception {
        AppRunner.drawer(main, R.id.action_drawer_home);
        AppRunner.content((com.telrivik.android.app.MainActivity) main, R.id.contentContainer, HomeFragment.class);
        AppRunner.drawer(main, R.id.action_drawer_about);
        AppRunner.content((com.telrivik.android.app.MainActivity) main, R.id.contentContainer, AboutConferenceFragment.class);
        int hits = 0;
        for (Map<String, String> hit : App.getGaTracker().getHits()) {
            if ("Android: About".equals(hit.get("screen"))) {
                hits++;
            }
        }
        return hits;
    }
}
