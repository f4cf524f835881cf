/*
 * Signs in and checks that home is the first content, then visits offers and comes back through
 * the drawer. On return it expects the "Home" title and the same content. assertConference matches
 * the conference name, dates and description as consecutive lines of screen text. It also waits
 * for the header image to get a drawable, which may arrive later than the text.
 */
package com.telrivik.android.app.home;

import android.widget.ImageView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.offers.OffersFragment;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home, the default start screen and a drawer section: the conference as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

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
    public void homeShowsTheConferenceAtStartAndFromTheDrawer() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.content(main, R.id.contentContainer, HomeFragment.class);
        assertConference(main);

        // Going to offers and back checks that the drawer entry brings home back, not only that
        // home is the start screen.
        AppRunner.drawer(main, R.id.action_drawer_offers);
        AppRunner.content(main, R.id.contentContainer, OffersFragment.class);
        AppRunner.drawer(main, R.id.action_drawer_home);
        AppRunner.content(main, R.id.contentContainer, HomeFragment.class);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertConference(main);
    }

    private static void assertConference(MainActivity main) throws Exception {
        String screen = AppRunner.screen(main);
        // The whole screen text is passed as the failure message, so a mismatch shows what was
        // actually rendered.
        assertTrue(screen, screen.contains("Mobile Days 2016\nJun 13, 2016 - Jun 14, 2016\n"
                + "Two days of talks and workshops on mobile apps.\n"));
        final ImageView image = (ImageView) main.findViewById(R.id.homeImage);
        // The image view must be visible at once, but its drawable is awaited, since it can be set
        // later.
        assertTrue(image.isShown());
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }
}
