/*
 * Drives the login screen against an ApiServer that is started once for the class and stopped
 * after all its tests. One test signs in to a closed conference with an attendee's email and
 * activation code, then checks that the main screen opens and events are stored. The other enters
 * an unknown code and waits for the error the server's answer brings.
 */
package com.telrivik.android;

import android.app.Activity;
import android.widget.EditText;

import com.telrivik.android.app.MainActivity;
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
 * From the launcher: a closed conference's attendee reaches the main screen; an unknown code is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is AppRunner.PORT, which the app's API url names.
        sServer = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void closedConferenceAsksForTheAttendee() throws Exception {
        // With an email given, signIn waits for the second form and fills the email, activation
        // code and policy box.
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

        // The server's answer arrives through the main looper, so the error shows only after
        // idling; checking right after the click would find none.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getError() != null;
            }
        });
        assertEquals(login.getString(R.string.c_lc_eventcode_error), code.getError().toString());
        assertTrue(login.findViewById(R.id.connectionErrorText).isShown());
        // Nothing was started: the refused code leaves the user on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
