/*
 * Robolectric test that runs the app against a local ApiServer, which is started once for the
 * class and stopped after it. It signs in and opens the drawer's links item twice, first with the
 * server stopped and then with a new one started, and checks what the activity started each time.
 * The static server field is replaced partway through, so stopServer stops whichever server was
 * started last.
 */
package com.telrivik.android.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links, from the drawer: the conference's first link opens in the browser, over the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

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
    public void linksOpenTheFirstLinkAndNothingWhenTheServerFails() throws Exception {
        // The content fragment and title are saved before any drawer action so the end of the test
        // can show that links leaves the visible screen as it was.
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        CharSequence title = main.getSupportActionBar().getTitle();

        sServer.stop();
        // Clears the intents started so far, so the null check below sees only what the links
        // action started.
        drain(main);
        AppRunner.drawer(main, R.id.action_drawer_links);
        // With no server there is no reply to wait for, so 50 rounds of idle plus a 20 ms sleep
        // (about one second) give the failing request time to end before asserting that nothing
        // was started.
        for (int i = 0; i < 50; i++) {
            AppRunner.idle();
            Thread.sleep(20);
        }
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The field is updated to the new server so @AfterClass stops this one.
        sServer = AppRunner.startServer();
        AppRunner.drawer(main, R.id.action_drawer_links);
        // A one-element array lets the anonymous Callable hand back the intent it found, since
        // captured locals must be final.
        final Intent[] opened = new Intent[1];
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = shadowOf(main).getNextStartedActivity();
                return opened[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("http://mobiledays.example.com/tickets", opened[0].getDataString());
        // assertSame checks identity: the very same fragment instance must still fill the
        // container.
        assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.contentContainer));
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    private static void drain(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own starts (a permission request) are not the links'
        }
    }
}
