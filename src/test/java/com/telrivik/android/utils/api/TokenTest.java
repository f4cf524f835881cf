/*
 * Checks, under Robolectric against a local ApiServer, how the app handles a token the server does
 * not know. One server is started for the class and shared by all three tests, so a fault set with
 * setLost or setAnswer must be cleared before its test ends. Each test plants a stale token in the
 * default shared preferences, triggers a call, and then checks the stored token, the preferences
 * and the screen that follows.
 */
package com.telrivik.android.utils.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The API's token: a call the server does not authorize gets a new token and is repeated; a
 * refused token signs the attendee out.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    /**
     * Static, so the one server started before the tests answers every test.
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
    public void staleTokenIsRenewedAndTheCallRepeated() throws Exception {
        Activity main = AppRunner.signIn("OPEN16", null, null);
        // The server answers any token it did not issue with "Authorization required", so the next
        // call has to renew; commit writes the value before the drawer action runs.
        prefs().edit().putString("token", "stale").commit();

        AppRunner.drawer(main, R.id.action_drawer_refresh);
        Activity loader = AppRunner.followTo(main, ContentLoaderActivity.class);

        assertTrue(AppRunner.follow(loader) instanceof MainActivity);
        // The default "stale" also fails this check when the token key has been removed.
        assertNotEquals("stale", prefs().getString("token", "stale"));
        assertFalse(prefs().getString("token", "").isEmpty());
    }

    @Test
    public void refusedTokenSignsOutAndWipesTheContent() throws Exception {
        Activity main = AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        // the attendee's activation code no longer holds, and the token has run out
        prefs().edit().putString("user_ac", "0000").putString("token", "stale").commit();

        // With a stale token and a changed activation code, the renewal's getToken finds no
        // attendee whose code matches, and it answers "false".
        AppRunner.drawer(main, R.id.action_drawer_links);

        assertTrue(AppRunner.followTo(main, LoginActivity.class) instanceof LoginActivity);
        // Every key is gone, not only the token.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(0, AppRunner.count(TelrivikContract.EventsEntry.CONTENT_URI, null));
        assertEquals(0, AppRunner.count(TelrivikContract.SpeakersEntry.CONTENT_URI, null));
        Activity login = AppRunner.launch();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.eventCode) != null);
    }

    @Test
    public void aTokenRequestThatFailsFailsTheCall() throws Exception {
        sServer.setLost("SimpleAPI/getToken", true);
        try {
            // The finally clears the fault even when a check fails, because later tests share this
            // server.
            callFailsAndTheTokenStays();
        } finally {
            sServer.setLost("SimpleAPI/getToken", false);
        }
        // This is answered with status 200, but the body holds no token.
        sServer.setAnswer("SimpleAPI/getToken", "Service unavailable");
        try {
            callFailsAndTheTokenStays();
        } finally {
            sServer.setAnswer("SimpleAPI/getToken", null);
        }
    }

    /** A call with a token the server does not know gets the failed renewal's error. */
    private static void callFailsAndTheTokenStays() throws Exception {
        prefs().edit().putString("token", "stale").commit();
        // A one-element array, since the lambda can only assign into an effectively final
        // variable.
        final Exception[] failed = new Exception[1];
        API.with(AppRunner.context()).query("dmsEvents/getAll", null, (e, result) -> failed[0] = e);
        AppRunner.waitFor(() -> failed[0] != null);
        // A failed renewal leaves the stored token as it was.
        assertEquals("stale", prefs().getString("token", ""));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppRunner.context());
    }
}
