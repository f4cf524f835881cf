// Stand-in for the Google Analytics tracker: keeps the hits it is sent in memory and logs them;
// drops them while the app is opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /** Names the screen of the hits sent after it. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        if (analytics.optOut)
            return;
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null)
            hit.put("screen", screenName);
        hits.add(hit);
        Log.i("Analytics", "hit " + hit);
    }

    /** The hits kept so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
