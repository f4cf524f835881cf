/*
 * Tests the indoor route finder that is opened from the drawer. open shows the picker screen, pick
 * chooses floor and category and waits for the node spinner, and findRoute taps the button and
 * runs the IntentService that the tap started through Robolectric's ServiceController. The route
 * comes back through a ResultReceiver. The class's shadow lets the real send() post that answer to
 * the main thread, so each test waits or idles before it reads the result.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Indoor navigation from the drawer: a start and a destination give the route over navigation.db;
 * Back while it is worked out cancels it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationTest.AndroidResultReceiver.class)
public class NavigationTest {

    private static ApiServer sServer;
    /**
     * Set by open at the start of each test; JUnit makes a new instance for every test.
     */
    private MainActivity mMain;
    /**
     * The picker fragment's root view; all spinners, buttons and the route list are looked up from
     * it.
     */
    private View mScreen;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void startAndDestinationGiveTheRoute() throws Exception {
        open();
        pick(R.id.startFloor, R.id.startCategory, R.id.startNode, 0, 0, "Main entrance");
        pick(R.id.destinationFloor, R.id.destinationCategory, R.id.destinationNode, 1, 1, "Room 101");
        // Both points have been picked, so the tap starts the search service, which then runs its
        // command.
        ServiceController<NavigationIntentService> search = findRoute();

        final ListView route = (ListView) mScreen.findViewById(R.id.route);
        // The route adapter is only set when the answer arrives on the main thread, so the test
        // waits for it.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return route.getAdapter() != null;
            }
        });
        search.destroy();
        // The route is listed floor by floor: a header for the start floor, the nodes on it, a
        // header for the next floor, and then the rest of the nodes up to Room 101.
        assertEquals(Arrays.asList("On Ground floor:", "Main entrance", "Lobby", "Lift (ground floor)",
                "Go to First floor:", "Lift (first floor)", "First floor corridor", "Room 101"), rows(route.getAdapter()));
        // When a result arrives the pickers and the button are enabled again and the progress bar
        // is hidden.
        assertTrue(mScreen.findViewById(R.id.startNode).isEnabled() && mScreen.findViewById(R.id.findRouteBtn).isEnabled());
        assertFalse(mScreen.findViewById(R.id.progress).isShown());
    }

    @Test
    public void backWhileSearchingCancelsAndUnlocks() throws Exception {
        open();
        pick(R.id.startFloor, R.id.startCategory, R.id.startNode, 0, 0, "Main entrance");
        // Only a start has been picked here, and that is enough to start the search and to lock
        // the pickers while it runs.
        ServiceController<NavigationIntentService> search = findRoute();
        assertFalse(mScreen.findViewById(R.id.startFloor).isEnabled());
        assertTrue(mScreen.findViewById(R.id.progress).isShown());

        // Back during a search stops the service and does not leave the screen.
        mMain.onBackPressed();
        Intent stopped = shadowOf((Application) AppRunner.context()).getNextStoppedService();
        assertEquals(NavigationIntentService.class.getName(), stopped.getComponent().getClassName());
        // The service is destroyed only after the stop has been checked, so its answer can no
        // longer come from a search that is still running.
        search.destroy();
        // Idles repeatedly so that anything the cancelled search posted has a chance to arrive
        // before the checks below.
        for (int i = 0; i < 20; i++) AppRunner.idle();

        // still on the screen, unlocked, and an answer of the cancelled search is not shown
        assertSame(mScreen, mMain.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView());
        assertTrue(mScreen.findViewById(R.id.startFloor).isEnabled() && mScreen.findViewById(R.id.findRouteBtn).isEnabled());
        assertFalse(mScreen.findViewById(R.id.progress).isShown());
        assertNull(((ListView) mScreen.findViewById(R.id.route)).getAdapter());
    }

    @Test
    public void aPickerWithoutAPointAsksForBoth() throws Exception {
        open();
        // no entrance on the first floor
        pick(R.id.startFloor, R.id.startCategory, R.id.startNode, 1, 0, null);
        mScreen.findViewById(R.id.findRouteBtn).performClick();

        // The toast asks for points, and no service is started.
        assertEquals(mMain.getString(R.string.navigation_pick_points), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) AppRunner.context()).getNextStartedService());
        assertTrue(mScreen.findViewById(R.id.startFloor).isEnabled());
    }

    private void open() throws Exception {
        mMain = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(mMain, R.id.action_drawer_navigation);
        mScreen = AppRunner.content(mMain, R.id.contentContainer, PickNavigationPointsFragment.class).getView();
    }

    /** Chooses a floor and a category, and waits for the node spinner to offer the node named (or none). */
    private void pick(int floor, int category, int node, int floorAt, int categoryAt, final String name) throws Exception {
        ((Spinner) mScreen.findViewById(floor)).setSelection(floorAt);
        ((Spinner) mScreen.findViewById(category)).setSelection(categoryAt);
        // The spinner's items are cursor rows; the check reads node_name from the selected row, or
        // when name is null requires an empty adapter with nothing selected.
        final Spinner nodes = (Spinner) mScreen.findViewById(node);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = (Cursor) nodes.getSelectedItem();
                return name == null ? nodes.getAdapter().getCount() == 0 && c == null
                        : c != null && name.equals(c.getString(c.getColumnIndex("node_name")));
            }
        });
    }

    /** Taps the button and runs the started search as Android would. */
    private ServiceController<NavigationIntentService> findRoute() {
        mScreen.findViewById(R.id.findRouteBtn).performClick();
        Intent started = shadowOf((Application) AppRunner.context()).getNextStartedService();
        // The intent the tap started is handed to a real service built by Robolectric, which is
        // created and given start command 1 so that it runs as Android would run it.
        return Robolectric.buildService(NavigationIntentService.class, started).create().startCommand(0, 1);
    }

    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        // String.valueOf turns each adapter item into the text that the expected list is compared
        // with.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    /**
     * Robolectric's own ResultReceiver shadow answers on the sender's thread; this one lets
     * Android's send() run, which posts the answer to the receiver's handler (the main thread).
     */
    @Implements(ResultReceiver.class)
    public static class AndroidResultReceiver {
    }
}
