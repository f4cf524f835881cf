/*
 * Robolectric tests of the About screen against a local server. One test reaches it from the
 * drawer and checks the conference text, the logo and the intent that each contact button starts.
 * The other starts AboutActivity directly and changes the stored image URL preference between
 * runs. It checks the logo's visibility, and checks that scrolling with no header image leaves the
 * logo and name bar in place. tap empties the activity's queue of started intents before clicking,
 * so it returns only the intent the click started.
 */
package com.telrivik.android.app.about;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.exhibitors.ExhibitorsTest;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, from the drawer: the conference as downloaded, and its contact and social actions; and
 * AboutActivity started on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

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
    public void aboutShowsTheConferenceAndOpensEachContact() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_about);
        AppRunner.content(main, R.id.contentContainer, AboutConferenceFragment.class);

        String screen = AppRunner.screen(main);
        // The message argument is the whole screen text, so a failure shows what was rendered.
        assertTrue(screen, screen.contains("Mobile Days 2016\n"));
        assertTrue(screen, screen.contains("Two days of talks and workshops on mobile apps.\n"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.conferenceLogo).getVisibility());
        // The conference has no Foursquare page.
        assertEquals(View.GONE, main.findViewById(R.id.conferenceFoursquare).getVisibility());

        assertView("https://facebook.com/mobiledays", tap(main, R.id.conferenceFb));
        assertView("https://twitter.com/#!/@mobiledays", tap(main, R.id.conferenceTwitter));
        assertView("http://mobiledays.example.com", tap(main, R.id.conferenceWWW));
        assertView("https://youtube.com/mobiledays", tap(main, R.id.conferenceYouTube));
        // The phone button starts a dial intent instead of a view, with the number as a tel: URI.
        Intent dial = tap(main, R.id.conferencePhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48 22 100 20 30", dial.getDataString());
        // The email button goes through a chooser whose wrapped intent, stored under EXTRA_INTENT,
        // is a SENDTO with a mailto: URI.
        Intent chooser = tap(main, R.id.conferenceEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@mobiledays.example.com", mail.getDataString());
    }

    @Test
    public void aboutActivityStartedOnItsOwnShowsTheConferenceWithAndWithoutItsImage() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // Two passes: the first uses the image URL as downloaded and expects the logo visible, the
        // second empties the URL and expects the logo gone.
        for (int logo : new int[]{View.VISIBLE, View.GONE}) {
            if (logo == View.GONE) {
                PreferenceManager.getDefaultSharedPreferences(main).edit().putString("KEY_CONFERENCE_IMAGE_URL", "").commit();
            }
            // A new activity is started on each pass so it reads the preference as it now stands.
            AboutActivity about = (AboutActivity) AppRunner.start(new Intent(main, AboutActivity.class));
            AppRunner.content(about, R.id.aboutDetailsFragmentContainer, AboutConferenceFragment.class);

            assertEquals(about.getString(R.string.c_about), about.getSupportActionBar().getTitle());
            String screen = AppRunner.screen(about);
            assertTrue(screen, screen.contains("Mobile Days 2016\n"));
            assertTrue(screen, screen.contains("Two days of talks and workshops on mobile apps.\n"));
            assertEquals(logo, about.findViewById(R.id.conferenceLogo).getVisibility());
        }

        // an image stored as "false": no header, so a scroll moves neither the logo nor the name bar
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("KEY_CONFERENCE_IMAGE_URL", "false").commit();
        AboutActivity about = (AboutActivity) AppRunner.start(new Intent(main, AboutActivity.class));
        AppRunner.content(about, R.id.aboutDetailsFragmentContainer, AboutConferenceFragment.class);
        // Scrolls the layout 2000 px with ExhibitorsTest's helper; translations still at zero show
        // that neither header view was moved.
        ExhibitorsTest.scroll(about.findViewById(R.id.scrollLayout), 2000);
        // A delta of 0f requires an exact match.
        assertEquals(0f, about.findViewById(R.id.conferenceLogo).getTranslationY(), 0f);
        assertEquals(0f, about.findViewById(R.id.conferneceNameContainer).getTranslationY(), 0f);
        assertEquals(about.getString(R.string.c_about), about.getSupportActionBar().getTitle());
    }

    private static Intent tap(Activity main, int id) {
        // getNextStartedActivity removes what it returns, so this loop leaves the queue empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts (the permission requests) are not the button's
        }
        // isShown requires the view and all of its ancestors to be visible, so tapping a hidden
        // button fails here instead of clicking without effect.
        assertTrue(main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
