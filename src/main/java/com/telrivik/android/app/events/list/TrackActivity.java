/*
 * Shows the events of one track. onCreate sets the toolbar with up navigation and picks the action
 * bar color from resources, using c_actionbar for custom builds and c_first_color otherwise. On
 * first creation it places an EventPagerFragment for the id_track passed by the schedule list's
 * track strip. It also sends a screen view hit to analytics.
 */
package com.telrivik.android.app.events.list;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackActivity extends AppCompatActivity implements EventPagerFragment.OnSearchListener {

    /**
     * Extra key under which EventsListCursorAdapter passes the track id as a long.
     */
    public static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (getResources().getBoolean(R.bool.c_custom_app)) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_actionbar)));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
        }
        // Guarded by savedInstanceState so a recreated activity keeps its restored fragment
        // instead of replacing it; a missing id falls back to 0.
        if (getIntent().getExtras() != null && savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.trackContentContainer, EventPagerFragment.newInstance(getIntent().getExtras().getLong(KEY_ID_TRACK, 0), false, false, null)).commit();
        }

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule TrackView");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Colors both the content area and the action bar with the given ARGB value, but only when the
     * build is not a custom app.
     */
    public void setBackgroundColor(final int trackColor) {
        if (!getResources().getBoolean(R.bool.c_custom_app)) {
            findViewById(R.id.trackContentContainer).setBackgroundColor(trackColor);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(trackColor));
        }
    }

    /**
     * Search requests from the pager fragment have no effect here.
     */
    @Override
    public void onSearch(String search_string) {

    }
}
