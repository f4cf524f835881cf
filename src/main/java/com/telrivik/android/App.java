/*
 * Sets up crash reporting and analytics when the process starts. For builds where the
 * multi-conference flag is off, it also builds a list of push topic names from boolean resources
 * and registers them with GCM on background threads. The topic list is filled on the main thread
 * before the token task starts, and the subscribe task that the token task chains to reads that
 * same list. initializeGa creates one shared tracker, exposed through static getters, and a
 * listener that turns a preference into the analytics opt-out flag.
 */
package com.telrivik.android;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.telrivik.android.user.User;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main Application class
 */
public class App extends MultiDexApplication {

    /**
     * Key of the boolean preference whose value is passed to setAppOptOut when it changes.
     */
    public static final String TRACKING_PREF_KEY = "trackingPreference";
    /**
     * Set once in initializeGa; null if read before onCreate has run.
     */
    private static Tracker mTracker;
    private static GoogleAnalytics mGa;
    // Kept here: the preferences hold their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingListener;

    /**
     * Built by getTopics on the main thread and iterated later by the subscribe task on a
     * background thread.
     */
    private ArrayList<String> TOPICS;
    private String regPushId;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        initializeGa();

        // When the multi-conference flag is on, push registration is skipped entirely and only a
        // log line is written.
        if (!getResources().getBoolean(R.bool.c_multi_conference)) {
            initializeNotifications();
        } else
            Log.d("!XD", "not connected to GCM");
    }

    private void initializeNotifications() {
        // Order matters: the topic list must exist before the token task starts, because that task
        // goes on to subscribe every entry.
        getTopics(getString(R.string.c_push_project_topic));
        getGCMtoken();
    }

    /**
     * Each enabled flag adds the project prefix plus that category's suffix. The messages topic
     * also needs a logged-in user and appends "-" and the user id, so prefix "p", suffix "msg" and
     * id 7 give "pmsg-7". Each call starts from a new empty list.
     */
    private void getTopics(String topic) {
        TOPICS = new ArrayList<>();

        if (getResources().getBoolean(R.bool.c_push_alerts))
            addTopic(topic + getString(R.string.c_push_topic_alerts));

        if (getResources().getBoolean(R.bool.c_push_schedule))
            addTopic(topic + getString(R.string.c_push_topic_events));

        if (getResources().getBoolean(R.bool.c_push_messages) && User.isLogged(getBaseContext()))
            addTopic(topic + getString(R.string.c_push_topic_messages) + "-" + User.getId(getBaseContext()));

        if (getResources().getBoolean(R.bool.c_push_exhibitors))
            addTopic(topic + getString(R.string.c_push_topic_exhibitors));

        if (getResources().getBoolean(R.bool.c_push_products))
            addTopic(topic + getString(R.string.c_push_topic_products));

    }

    private void addTopic(String topic) {
        Log.d("!XD", topic);
        TOPICS.add(topic);
    }

    /**
     * The token request runs off the main thread. On success it chains a second task that does the
     * subscribing. On IOException only the error text is logged and nothing is subscribed.
     */
    private void getGCMtoken() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {

                    InstanceID instanceID = InstanceID.getInstance(App.this.getApplicationContext());
                    String token = instanceID.getToken(getString(R.string.c_push_project_number), "GCM", null);
                    regPushId = token;

                    msg = "Device registered";
                    subscribeNotifications(regPushId);
                    Log.d("!XD", "GCM" + TOPICS.size());
                    Log.d("!XD", "GCM" + msg);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("!XD", msg);
            }
        }.execute(null, null, null);

    }

    /**
     * Each topic is subscribed under the "/topics/" prefix. The first IOException ends the loop,
     * so the remaining topics stay unsubscribed. On success the returned message is empty.
     */
    private void subscribeNotifications(final String regPushId) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GcmPubSub pubSub = GcmPubSub.getInstance(App.this.getApplicationContext());
                    for (String topic : TOPICS) {
                        Log.d("GCM", "add " + topic);
                        pubSub.subscribe(regPushId, "/topics/" + topic, null);
                    }
                    Log.i("GcmPubSub", msg);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("!XD", msg);
            }
        }.execute(null, null, null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initializeGa() {
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.newTracker(R.xml.global_tracker);
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored value is not read here, so the opt-out flag only follows the preference once
        // it changes after this registration.
        userPrefs.registerOnSharedPreferenceChangeListener(mTrackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // clear() reports a null key on this host (Robolectric applies the API 30 callback)
                if (TRACKING_PREF_KEY.equals(key)) {
                    // A missing value reads as false, which keeps analytics on.
                    GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
                            sharedPreferences.getBoolean(key, false));
                }
            }
        });
    }

    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

}
