/*
 * Tests the Offers screen that is opened from the drawer, against a local server started for the
 * class. One test pages through the offers and reads the unread badges on the tiles. The other
 * follows the news, products and schedule tiles and checks that reading an event lowers the
 * schedule badge by one. open returns to Offers from any section, going through Home when Offers
 * is already shown.
 */
package com.telrivik.android.app.offers;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.list.AlertsListFragment;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.products.list.ProductListFragment;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offers, from the drawer: the offers as pages, the unread badges, and the tiles into news,
 * products and the schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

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
    public void offersPageThroughTheOffersUnderTheUnreadBadges() throws Exception {
        MainActivity main = open((MainActivity) AppRunner.signIn("OPEN16", null, null));
        // The action bar takes the title of the section shown.
        assertEquals("Offers", main.getSupportActionBar().getTitle());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Turning to the second page and idling lets the pager lay out both offer pages, so both
        // can be read from its children.
        pager.setCurrentItem(1);
        AppRunner.idle();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Each page becomes one string of title, description, website and whether the image is
            // shown; an offer with no website gives an empty middle field.
            pages.add(text(page, R.id.offerTitle) + " | " + text(page, R.id.offerDescription) + " | "
                    + text(page, R.id.offerWebsite) + " | " + page.findViewById(R.id.offerImage).isShown());
        }
        // containsAll is used because the order of the pager's children is not checked; the list
        // is the failure message.
        assertTrue(pages.toString(), pages.containsAll(Arrays.asList(
                "20% off Device cloud | For attendees this week. | http://testlab.example.com/offer | true",
                "3 months free | Ask at the Cloudnest stand. |  | false")));

        // Every downloaded alert, event and product is unread.
        assertBadges(main, "2", "5", "2");
    }

    @Test
    public void tilesOpenNewsProductsAndTheSchedule() throws Exception {
        MainActivity main = open((MainActivity) AppRunner.signIn("OPEN16", null, null));
        // Each tile replaces the content fragment, so open has to be called again before the next
        // tile can be used.
        main.findViewById(R.id.news).performClick();
        AppRunner.content(main, R.id.contentContainer, AlertsListFragment.class);
        assertEquals("Alerts", main.getSupportActionBar().getTitle());

        open(main).findViewById(R.id.products).performClick();
        AppRunner.content(main, R.id.contentContainer, ProductListFragment.class);
        assertEquals("Products", main.getSupportActionBar().getTitle());

        open(main).findViewById(R.id.courses).performClick();
        AppRunner.content(main, R.id.contentContainer, EventPagerFragment.class);

        // An event read from the schedule leaves the courses badge.
        final ListView events = waitForRows(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own starts (a permission request) are not the schedule's
        }
        // Position 1 is clicked with no view, and the event details screen that it starts is
        // followed.
        events.performItemClick(null, 1, 0);
        assertTrue(AppRunner.follow(main) instanceof EventDetailsActivity);
        // The courses badge goes from 5 to 4 after one event is read; the news and products badges
        // stay at 2.
        assertBadges(open(main), "2", "4", "2");
    }

    /** Opens Offers from the drawer, from another section if Offers is shown. */
    private static MainActivity open(MainActivity main) throws Exception {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Reselecting Offers while it is shown is avoided by going to Home first, so that Offers
        // is built again with fresh badges.
        if (shown instanceof OffersFragment) {
            AppRunner.drawer(main, R.id.action_drawer_home);
            AppRunner.content(main, R.id.contentContainer, com.telrivik.android.app.home.HomeFragment.class);
        }
        AppRunner.drawer(main, R.id.action_drawer_offers);
        AppRunner.content(main, R.id.contentContainer, OffersFragment.class);
        return main;
    }

    private static ListView waitForRows(final MainActivity main) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.eventsList);
                // The list is looked up on each check because the schedule fragment may not have
                // created it yet.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return (ListView) main.findViewById(R.id.eventsList);
    }

    private static void assertBadges(MainActivity main, String news, String courses, String products) {
        // text asserts that the badge container is shown before it reads the count inside it.
        assertEquals(news, text(main.findViewById(R.id.newsCounterRL), R.id.newsCounterTV));
        assertEquals(courses, text(main.findViewById(R.id.coursesCounterRL), R.id.coursesCounterTV));
        assertEquals(products, text(main.findViewById(R.id.productsCounterRL), R.id.productCounterTV));
    }

    /** The text of a view inside a shown one. */
    private static String text(View in, int id) {
        // A hidden badge fails here instead of being read as text.
        assertTrue(in.isShown());
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
