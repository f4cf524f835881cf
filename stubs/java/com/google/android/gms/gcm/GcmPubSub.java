// Stand-in for GCM topic subscriptions: the topics subscribed are kept per token in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * Stored on the device only, unlike GCM, which sends the subscription over the network.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(prefs.getStringSet(token, new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet(token, topics).commit();
        }
        Log.i("GcmPubSub", token + " subscribed to " + topic);
    }
}
