package com.telrivik.android.app.events.details;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.telrivik.android.R;

/**
 * Hosts EventDetailsFragment, which colours this action bar, handles Up and gets the calendar
 * result through the fragment manager.
 */
public class EventDetailsActivity extends ActionBarActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blank title, because the fragment shows the event name itself.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            EventDetailsFragment f = EventDetailsFragment.create(
                    getIntent().getStringExtra(EventDetailsFragment.KEY_ID_EVENT));
            getSupportFragmentManager().beginTransaction().add(R.id.eventDetailsFragmentContainer, f).commit();
        }
    }
}
