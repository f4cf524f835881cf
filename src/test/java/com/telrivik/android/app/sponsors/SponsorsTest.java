/*
 * Checks the sponsors grid and SponsorDetailsActivity against the class's own local ApiServer. One
 * test reads the stored sponsors, opens each tile's details, and checks which contact rows show
 * and which intent each contact tap starts. The other test empties the table so the sponsors come
 * from the server, then opens details for id "0" by intent and scrolls them. shown() asserts that
 * a view is visible before reading its text, so a hidden row fails there rather than at a text
 * comparison.
 */
package com.telrivik.android.app.sponsors;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.android.app.exhibitors.ExhibitorsTest;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.app.sponsors.details.SponsorDetailsFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sponsors: the grid of logos and a sponsor's details with their contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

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
    public void aSponsorsDetailsShowTheirContactsAndOpenThem() throws Exception {
        final MainActivity main = ScheduleTest.open(R.id.action_drawer_sponsors);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) main.findViewById(R.id.sponsorsList)).getAdapter() != null;
            }
        });
        GridView grid = (GridView) main.findViewById(R.id.sponsorsList);
        // Two sponsors are stored; tile 0 must show its tier title and a visible logo.
        assertEquals(2, grid.getAdapter().getCount());
        View cloudnest = grid.getAdapter().getView(0, null, grid);
        assertEquals("Gold sponsor", text(cloudnest, R.id.sponsorTitle));
        assertEquals(View.VISIBLE, cloudnest.findViewById(R.id.sponsorLogo).getVisibility());

        grid.performItemClick(null, 0, 0);
        Activity details = AppRunner.follow(main);
        assertTrue(details instanceof SponsorDetailsActivity);
        assertEquals("Cloudnest", shown(details, R.id.sponsorName));
        assertEquals("Hosting for apps.", shown(details, R.id.conferenceDescription));
        assertEquals("1 Cloud St\n111 20 Stockholm", shown(details, R.id.sponsorAddress));
        // The phone and e-mail rows are only required to contain the value, not to equal it.
        assertTrue(shown(details, R.id.sponsorPhoneNumber).contains("+46 8 123 45"));
        assertTrue(shown(details, R.id.sponsorEmailAddress).contains("hello@cloudnest.example.com"));
        for (int gone : new int[]{R.id.sponsorFb, R.id.sponsorLinkedIn, R.id.sponsorYouTube}) {
            assertEquals(View.GONE, details.findViewById(gone).getVisibility());
        }
        // The phone, web and Twitter taps each start one intent, whose data string is read back
        // from the activity's shadow. The e-mail tap instead wraps its mailto intent under
        // EXTRA_INTENT.
        details.findViewById(R.id.sponsorPhone).performClick();
        assertEquals("tel:+46 8 123 45", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.sponsorWWW).performClick();
        assertEquals("http://cloudnest.example.com", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.sponsorTwitter).performClick();
        assertEquals("https://twitter.com/#!/cloudnest", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.sponsorEmail).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:hello@cloudnest.example.com", mail.getDataString());

        // The second sponsor shows a one-line address, and its phone, e-mail and Twitter views are
        // all hidden.
        grid.performItemClick(null, 1, 0);
        details = AppRunner.follow(main);
        assertEquals("Warsaw", shown(details, R.id.sponsorAddress));
        for (int gone : new int[]{R.id.sponsorPhoneNumber, R.id.sponsorEmailAddress, R.id.sponsorPhone, R.id.sponsorEmail, R.id.sponsorTwitter}) {
            assertEquals(View.GONE, details.findViewById(gone).getVisibility());
        }
    }

    @Test
    public void sponsorsFetchedIntoAnEmptyTableKeepOneWithoutImageSizeAndAnUnknownOneScrolls() throws Exception {
        // Signs in, then empties the sponsors table so the grid fills only from the server. The
        // wait needs both an adapter and two tiles.
        final MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        AppRunner.context().getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
        ScheduleTest.open(main, R.id.action_drawer_sponsors);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.sponsorsList);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        ((GridView) main.findViewById(R.id.sponsorsList)).performItemClick(null, 1, 0);
        // After the fetch, the second tile's address comes as two lines joined by a newline.
        assertEquals("2 River Rd\nWarsaw", shown(AppRunner.follow(main), R.id.sponsorAddress));

        // Starts the details directly with sponsor id "0" and scrolls their layout by 100; the
        // test passes as long as neither step throws.
        Activity details = AppRunner.start(new Intent(main, SponsorDetailsActivity.class).putExtra(SponsorDetailsFragment.KEY_ID_SPONSOR, "0"));
        ExhibitorsTest.scroll(details.findViewById(R.id.scrollLayout), 100);
    }

    /**
     * Fails unless the view is VISIBLE, then returns its text through ScheduleTest.text.
     */
    static String shown(Activity activity, int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        return text(activity.findViewById(id), id);
    }
}
