/*
 * Exercises push handling: the topic subscriptions stored after start-up, and GCM messages
 * delivered the way the system would deliver them. receive() broadcasts a RECEIVE intent, lets the
 * receiver start its service, runs GcmMessageHandler by hand, and returns the notification posted
 * with id 9999. messageTapOpensItsSection feeds each notification's saved tap intent to a running
 * MainActivity. It then waits for the matching fragment, found under TAG_NOTIFICATION, to replace
 * the previous one and resume.
 */
package com.telrivik.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.list.AlertsListFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.exhibitors.list.ExhibitorListFragment;
import com.telrivik.android.app.messages.MessageLoginFragment;
import com.telrivik.android.app.products.list.ProductListFragment;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the topics the app subscribes, and a GCM message that becomes a notification whose tap
 * opens its section of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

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
    public void appSubscribesTheTopicsItsFlagsEnable() throws Exception {
        final Context app = AppRunner.context();
        // The wait passes only when the set stored in gcm_pubsub under the current instance-id
        // token equals these four topics exactly, so one topic too many or too few keeps it
        // waiting.
        final HashSet<String> expected = new HashSet<>(Arrays.asList("/topics/sdm2016_alerts", "/topics/sdm2016_events",
                "/topics/sdm2016_exhibitors", "/topics/sdm2016_products"));
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).getString("token", "");
                SharedPreferences topics = app.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
                return expected.equals(topics.getStringSet(token, null));
            }
        });
    }

    @Test
    public void messageTapOpensItsSection() throws Exception {
        AppRunner.signIn("OPEN16", null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each row holds the message type, the notification text resource, the fragment class the
        // tap must open, and the expected toolbar title resource, where 0 means an empty title.
        Object[][] pushes = {{"alerts", R.string.c_push_notify_alerts, AlertsListFragment.class, R.string.c_alerts},
                {"events", R.string.c_push_notify_event, EventPagerFragment.class, 0},
                {"messages", R.string.c_push_notify_message, MessageLoginFragment.class, 0},
                {"exhibitors", R.string.c_push_notify_exhibitor, ExhibitorListFragment.class, R.string.c_exhibitors},
                {"products", R.string.c_push_notify_product, ProductListFragment.class, R.string.c_products}};
        for (Object[] push : pushes) {
            Notification notification = receive((String) push[0]);
            assertEquals(AppRunner.context().getString((Integer) push[1]),
                    shadowOf(notification).getContentText().toString());

            // The pending intent's saved intent is what a tap would send; delivering it with
            // newIntent plays the tap on the running activity.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // The fragment shown before the tap is kept so the wait can require a different one.
            final Fragment before = opened(main.get());
            main.newIntent(tap);
            final Class<?> section = (Class<?>) push[2];
            final MainActivity activity = main.get();
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                    // The new fragment must sit in contentContainer, carry the notification tag,
                    // be of the expected class and be resumed.
                    return shown != before && shown == opened(activity) && section.isInstance(shown) && shown.isResumed();
                }
            });
            int title = (Integer) push[3];
            // A title resource of 0 expects an empty toolbar title.
            assertEquals(title == 0 ? "" : activity.getString(title), String.valueOf(activity.toolbar.getTitle()));
        }

        // an action that names no section leaves the screen as it is
        Fragment last = opened(main.get());
        main.newIntent(new Intent().putExtra(MainActivity.KEY_NOTIFICATION_ACTION, "offers"));
        // There is no change to wait for here, so AppRunner.idle runs ten times before the check
        // that the same tagged fragment is still shown.
        for (int i = 0; i < 10; i++) {
            AppRunner.idle();
        }
        assertSame(last, opened(main.get()));
    }

    @Test
    public void messageWithoutATypeStillNotifies() throws Exception {
        // A message with a null type still produces a notification, using the default icon.
        assertEquals(R.drawable.ic_stat_ic_push_defalut, receive(null).icon);
    }

    /** A GCM message as the system delivers it, through the receiver and the handler service. */
    private static Notification receive(String type) throws Exception {
        final Context app = AppRunner.context();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first keeps an earlier message's notification from ending the wait below at
        // once.
        manager.cancelAll();
        // setPackage limits the broadcast to the app's own receiver; the extras carry the title
        // and the type.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("title", "Push").putExtra("type", type));
        AppRunner.idle();
        // The receiver only starts the service. The test takes that start intent and drives the
        // service's create and start-command steps itself, with flags 0 and start id 1.
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        Robolectric.buildService(GcmMessageHandler.class, service).create().startCommand(0, 1);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(9999) != null;
            }
        });
        return shadowOf(manager).getNotification(9999);
    }

    /**
     * Returns the fragment MainActivity added under its notification tag, or null when there is
     * none.
     */
    private static Fragment opened(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_NOTIFICATION);
    }
}
