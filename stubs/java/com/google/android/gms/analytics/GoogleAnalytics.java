// Stand-in for Google Analytics (not served by any registry): hands out Trackers and holds the opt-out.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;
    volatile boolean optOut;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new GoogleAnalytics(app);
        return instance;
    }

    /** The tracker's configuration resource is not read: hits stay on the device. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    /** While opted out, every tracker drops the hits it is sent. */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }
}
