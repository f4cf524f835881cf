/*
 * Turns each incoming GCM intent into a system notification. onHandleIntent runs on the
 * IntentService worker thread. It copies the title and type extras into the mes and type fields,
 * logs them, completes the wakeful intent and calls sendPush. sendPush maps the type to an icon, a
 * text and a KEY_NOTIFICATION_ACTION extra on an intent for MainActivity, then posts the
 * notification under a fixed id. showToast reads the shared mes field on the main-thread Handler
 * created in onCreate.
 */
package com.telrivik.android.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmMessageHandler extends IntentService{

    /**
     * The last title and type received; each intent overwrites them, and showToast reads mes
     * later.
     */
    String mes;
    String type;
    public static final String KEY_ALERTS = "alerts";
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_PRODUCTS = "products";
    public static final String KEY_EXHIBITORS = "exhibitors";
    public static final String KEY_EVENTS = "events";

    private Handler handler;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler posts to the main looper while
        // onHandleIntent runs on the worker thread.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        mes = extras.getString("title");
        // The default keeps type non-null, since a switch on a null String throws
        // NullPointerException.
        type = extras.getString("type", "");

        Log.i("GCM", "Received : (" + messageType + ")  " + extras.getString("title") + mes + " " + type);
        // Tells GcmBroadcastReceiver that this intent's work is done; the extras needed afterwards
        // were already copied into fields above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

        sendPush(mes, type);
    }


    /**
     * Example: type "events" gives the course icon, KEY_NOTIFICATION_ACTION "events" and the event
     * text. An unknown type gives the default icon, no action extra and empty content text. The
     * content title is always the app name.
     */
    private void sendPush(String notification, String type) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent target = new Intent(this, MainActivity.class);

        String notificationText = "";
        int icon;
        // A message with no type extra has the type "" and takes the default branch.
        switch (type) {
            case "alerts":
                icon = R.drawable.ic_stat_ic_push_alert;
                target.putExtra("KEY_NOTIFICATION_ACTION", KEY_ALERTS);
                notificationText = getString(R.string.c_push_notify_alerts);
                break;
            case "products":
                icon = R.drawable.ic_stat_ic_push_product;
                target.putExtra("KEY_NOTIFICATION_ACTION", KEY_PRODUCTS);
                notificationText = getString(R.string.c_push_notify_product);
                break;
            case "exhibitors":
                icon = R.drawable.ic_stat_ic_push_product;
                target.putExtra("KEY_NOTIFICATION_ACTION", KEY_EXHIBITORS);
                notificationText = getString(R.string.c_push_notify_exhibitor);
                break;
            case "events":
                icon = R.drawable.ic_stat_ic_push_course;
                target.putExtra("KEY_NOTIFICATION_ACTION", KEY_EVENTS);
                notificationText = getString(R.string.c_push_notify_event);
                break;
            case "messages":
                icon = R.drawable.ic_stat_ic_push_message;
                target.putExtra("KEY_NOTIFICATION_ACTION", KEY_MESSAGES);
                notificationText = getString(R.string.c_push_notify_message);
                break;
            default:
                icon = R.drawable.ic_stat_ic_push_defalut;
                break;
        }
        // Added to every target intent, including the one built by the default branch.
        target.putExtra("KEY_NOTIFICATION", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent and
        // overwrite its extras, so a tap delivers the extras of the latest push.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, target, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon)
                .setOnlyAlertOnce(false)
                .setSound(sound)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText);

        Notification notificationInteresting = mNotifyBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 9999 makes each push replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(9999, notificationInteresting);
    }



    public void showToast(){
        // Posted to the main-thread Handler because a Toast needs a looper thread; it shows mes as
        // it stands when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext() , mes, Toast.LENGTH_LONG).show();
            }
        });

    }
}
