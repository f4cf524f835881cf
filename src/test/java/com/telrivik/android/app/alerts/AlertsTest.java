/*
 * Robolectric tests of the alerts screen against a local server. They cover the list rows and
 * unread marks, pull to refresh (including leaving while a refresh runs), the details screen and
 * its link, an attendee's read mark kept across logout and a new sign-in, and the stored list
 * shown with the server stopped. Each test reaches the screen through alerts(), which opens it
 * with ScheduleTest.open and waits until the adapter holds two rows. pull() sends raw touch events
 * to the pull-to-refresh layout.
 */
package com.telrivik.android.app.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.details.AlertDetailsActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.server.ApiServer;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts: the list with its unread marks, pull to refresh, an alert's details and its more-info link,
 * and the read mark kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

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
    public void theListMarksUnreadAlertsAndReloadsWhenPulled() throws Exception {
        MainActivity main = alerts(AppRunner.signIn("OPEN16", null, null));
        ListView list = (ListView) main.findViewById(R.id.messageList);
        // Rows are built through the adapter directly, so the checks do not depend on which rows
        // the ListView has laid out.
        assertEquals("Room change", text(list.getAdapter().getView(0, null, list), R.id.alertTitle));
        assertEquals("13 June 2016", text(list.getAdapter().getView(0, null, list), R.id.alertDate));
        // Right after sign-in the first alert is still unread.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.alertUnreadMark).getVisibility());
        assertEquals("Welcome", text(list.getAdapter().getView(1, null, list), R.id.alertTitle));

        final PullToRefreshLayout layout = (PullToRefreshLayout) main.findViewById(R.id.ptr_layout);
        pull(layout);
        // The refresh flag is set right after the pull; the wait then needs the fetch to finish
        // and clear it.
        assertTrue(layout.isRefreshing());
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
        // After the reload the list still holds the same two alerts, and the loading panel is
        // hidden.
        assertEquals(2, list.getAdapter().getCount());

        // Left while the pulled alerts are fetched.
        pull(layout);
        // commitNow removes the fragment at once, so the fetch started by the second pull finishes
        // with no fragment attached; the wait checks that the refresh still ends.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer)).commitNow();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
    }

    @Test
    public void anAlertsDetailsShowItMarkItReadAndOpenItsLink() throws Exception {
        MainActivity main = alerts(AppRunner.signIn("OPEN16", null, null));
        final ListView list = (ListView) main.findViewById(R.id.messageList);
        // A null view is enough here; the list's click listener gets position 0.
        list.performItemClick(null, 0, 0);
        // follow returns the activity the click started.
        Activity details = AppRunner.follow(main);

        assertTrue(details instanceof AlertDetailsActivity);
        assertEquals("Room change", text(details.findViewById(R.id.alertTitle), R.id.alertTitle));
        assertEquals("Offline-first apps moves to Room 2.", text(details.findViewById(R.id.alertContent), R.id.alertContent));
        assertEquals("Monday, 13 Jun 2016", text(details.findViewById(R.id.alertDate), R.id.alertDate));
        details.findViewById(R.id.button).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://mobiledays.example.com/venue", link.getDataString());
        // Opening the alert marks it read: the first row's mark must turn INVISIBLE, not GONE.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getView(0, null, list).findViewById(R.id.alertUnreadMark).getVisibility() == View.INVISIBLE;
            }
        });

        list.performItemClick(null, 1, 0);
        details = AppRunner.follow(main);
        assertEquals("Welcome", text(details.findViewById(R.id.alertTitle), R.id.alertTitle));
        // The second alert has no link, so its button is GONE.
        assertEquals(View.GONE, details.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void anAlertReadByAnAttendeeStaysReadAtTheirNextSignIn() throws Exception {
        MainActivity main = alerts(AppRunner.signIn("PARTNER16", "dan@example.com", "4821"));
        ListView list = (ListView) main.findViewById(R.id.messageList);
        // This conference lists a different first alert from the code-only one.
        assertEquals("Awards shortlist", text(list.getAdapter().getView(0, null, list), R.id.alertTitle));
        list.performItemClick(null, 0, 0);
        AppRunner.follow(main);

        AppRunner.drawer(main, R.id.action_drawer_logout);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the first visit started (the sign-in screen again among them)
        }
        main = alerts(AppRunner.signIn("PARTNER16", "dan@example.com", "4821"));
        list = (ListView) main.findViewById(R.id.messageList);
        // After signing in again, the first alert's mark stays hidden while the second is still
        // unread, so the read state came back from the server after logout wiped the local
        // content.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.alertUnreadMark).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.alertUnreadMark).getVisibility());
    }

    @Test
    public void withoutTheServerTheStoredAlertsAreListed() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // The server is stopped after sign-in, so the list can show only the alerts stored during
        // sign-in.
        sServer.stop();
        try {
            alerts(main);
            assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
        } finally {
            // The finally block restarts the server and reassigns the field, so later tests and
            // @AfterClass have a live server.
            sServer = AppRunner.startServer();
        }
    }

    /** Opens Alerts from the drawer and waits for the list. */
    private static MainActivity alerts(Activity activity) throws Exception {
        final MainActivity main = ScheduleTest.open((MainActivity) activity, R.id.action_drawer_alerts);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.messageList);
                // The wait ends only at two rows, which is the count every test here expects.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        return main;
    }

    /** Pulls the list down by a finger's long drag. */
    private static void pull(View layout) throws Exception {
        // All events share the down time t, and each event time rises with y, so the moves arrive
        // in order.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves of 20 px take the finger from y=20 to y=400, and it lifts at 400 at t+500
        // ms.
        for (int y = 20; y <= 400; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // The layout tells its listener when its spinner's animation ends, which drawing reports
        // (View.onAnimationEnd); Robolectric steps the animation without drawing, so this reports it.
        View spinner = ((ViewGroup) layout).getChildAt(1);
        // onAnimationEnd is protected, hence getDeclaredMethod and setAccessible before it is
        // invoked on the spinner view.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
