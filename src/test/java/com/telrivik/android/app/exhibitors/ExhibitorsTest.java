/*
 * Drives the exhibitors screen under Robolectric against a local ApiServer that the class starts
 * once before its tests and stops after them. Each test reaches the grid through ScheduleTest
 * helpers, either by opening the drawer or by delivering a notification. grid() then waits until
 * the adapter holds two rows, because the assertions use fixed positions and counts. One test
 * searches and then follows a click into ExhibitorDetailsActivity, checking the intents its phone
 * and web rows start. Another recreates the activity to check a saved query. The remaining tests
 * reload through a notification, and the last one also scrolls a details page opened by id.
 */
package com.telrivik.android.app.exhibitors;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.FragmentWithSearch;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.android.app.exhibitors.details.ExhibitorDetailsActivity;
import com.telrivik.android.app.exhibitors.details.ExhibitorDetailsFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exhibitors: the grid, its search (restored too), an exhibitor's details, and the refresh an
 * exhibitors notification brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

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
    public void searchNarrowsTheGridAndAnExhibitorsDetailsShowTheirContacts() throws Exception {
        // grid() returns only once both exhibitors are listed, so the first-row check below does
        // not race the load.
        MainActivity main = grid(ScheduleTest.open(R.id.action_drawer_exhibitors));
        GridView grid = (GridView) main.findViewById(R.id.exhibitorsList);
        assertEquals("Stand 4", text(grid.getAdapter().getView(0, null, grid), R.id.sponsorTitle));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Opening the search action puts the search field into the action bar's custom view, which
        // is why the EditText is looked up there and not in the content.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        EditText search = (EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.searchET);
        search.setText("line");
        // Setting the text alone filters the adapter, with no submit step: "line" leaves one row
        // and "li" leaves two.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Stand 7", text(grid.getAdapter().getView(0, null, grid), R.id.sponsorTitle));
        search.setText("li");
        assertEquals(2, grid.getAdapter().getCount());
        search.setText("nobody");
        // A query matching nothing hides the grid as INVISIBLE rather than showing it empty;
        // toggling search off again restores visibility and all two rows.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // AppRunner.follow takes the activity the click started, so these details belong to row 0
        // of the unfiltered grid.
        Activity details = AppRunner.follow(main);
        assertTrue(details instanceof ExhibitorDetailsActivity);
        assertEquals("Testlab", text(details.findViewById(R.id.sponsorName), R.id.sponsorName));
        assertEquals("Stand 4", text(details.findViewById(R.id.sponsorTitle), R.id.sponsorTitle));
        assertEquals("5 Test Ave\n30-001 Krakow", text(details.findViewById(R.id.sponsorAddress), R.id.sponsorAddress));
        assertTrue(text(details.findViewById(R.id.sponsorEmailAddress), R.id.sponsorEmailAddress).contains("lab@testlab.example.com"));
        details.findViewById(R.id.sponsorPhone).performClick();
        // Each contact row is checked only through the data string of the Intent it starts, read
        // from the shadow's queue of started activities.
        assertEquals("tel:+48 12 300 40 50", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.sponsorWWW).performClick();
        assertEquals("http://testlab.example.com", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRestoredSearchRunsAgainPastTwoCharactersAndAShorterOneShowsTheWholeGrid() throws Exception {
        MainActivity signedIn = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // A controller built from the signed-in activity's intent allows recreate(), which carries
        // saved state into a new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedIn.getIntent()).setup();
        MainActivity main = grid(ScheduleTest.open(controller.get(), R.id.action_drawer_exhibitors));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        ((EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.searchET)).setText("line");
        // After recreation the saved "line" query is applied again, so the new grid already shows
        // one row without retyping.
        main = controller.recreate().get();
        GridView grid = (GridView) main.findViewById(R.id.exhibitorsList);
        assertEquals("Stand 7", text(grid.getAdapter().getView(0, null, grid), R.id.sponsorTitle));
        assertEquals(1, grid.getAdapter().getCount());

        // a saved query too short to be run again
        FragmentWithSearch.SEARCH_QUERY = "te";
        // With a two-character query saved, this recreation does not rerun the search, and the
        // grid lists both exhibitors.
        main = controller.recreate().get();
        grid = (GridView) main.findViewById(R.id.exhibitorsList);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void anExhibitorsNotificationReloadsTheGrid() throws Exception {
        // The "exhibitors" notification makes the grid reload; the checks read the reloaded grid's
        // second row and the section title in the action bar.
        MainActivity main = grid(ScheduleTest.notified((MainActivity) AppRunner.signIn("OPEN16", null, null), "exhibitors"));
        GridView grid = (GridView) main.findViewById(R.id.exhibitorsList);
        assertEquals("Brightline", text(grid.getAdapter().getView(1, null, grid), R.id.sponsorName));
        assertEquals(main.getString(R.string.c_exhibitors), main.getSupportActionBar().getTitle());
    }

    @Test
    public void anExhibitorWithoutImageSizeOrZipCodeIsStoredAndShownAndAnUnknownOneScrolls() throws Exception {
        // This sign-in passes an email and a code; after the notification the provider must hold
        // exactly two exhibitor rows, counted through AppRunner.count.
        MainActivity main = grid(ScheduleTest.notified((MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821"), "exhibitors"));
        assertEquals(2, AppRunner.count(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null));
        GridView grid = (GridView) main.findViewById(R.id.exhibitorsList);
        grid.performItemClick(null, 1, 0);
        Activity details = AppRunner.follow(main);
        // The expected address for position 1 has just two lines, the street and then the city.
        assertEquals("9 North Rd\nDublin", text(details.findViewById(R.id.sponsorAddress), R.id.sponsorAddress));

        // The details screen is started directly with id "0" instead of from the grid; the test
        // only requires that opening it and scrolling to 100 throw nothing.
        details = AppRunner.start(new Intent(main, ExhibitorDetailsActivity.class).putExtra(ExhibitorDetailsFragment.KEY_ID_EXHIBITORS, "0"));
        scroll(details.findViewById(R.id.scrollLayout), 100);
    }

    /** What a scroll of the page to y tells its listener. */
    public static void scroll(View scrollLayout, int y) throws Exception {
        // onScrollChanged is protected on View, so it is reached by reflection with setAccessible.
        // The arguments are new x, new y, old x and old y, which reports a move from the top to y
        // without moving the view.
        Method changed = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        changed.setAccessible(true);
        changed.invoke(scrollLayout, 0, y, 0, 0);
    }

    /** Waits for the exhibitors' grid to list both exhibitors. */
    private static MainActivity grid(final MainActivity main) throws Exception {
        // findViewById is repeated on each check because the grid, or its adapter, may not exist
        // yet. The condition holds only for exactly two rows, so any other exhibitor count never
        // satisfies it.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.exhibitorsList);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        return main;
    }
}
