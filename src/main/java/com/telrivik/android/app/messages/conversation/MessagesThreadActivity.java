/*
 * Hosts one conversation screen. It sets the toolbar as the action bar with an Up button, and on
 * first creation builds MessagesThreadFragment from the launch intent's partner id, name and
 * avatar URL extras. A later intent delivered to the running activity is passed to that fragment
 * as an unread count, so the fragment decides whether to refresh. onStart and onStop keep a static
 * flag that is true while an instance is started.
 */
package com.telrivik.android.app.messages.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.telrivik.android.R;

public class MessagesThreadActivity
        extends ActionBarActivity {

    private final String TAG_FRAGMENT = "TAG_FRAGMENT";

    private Toolbar toolbar;

    public static final String KEY_ID_PARTNER = "KEY_ID_PARTNER";
    public static final String KEY_CONTACT_NAME = "KEY_CONTACT_NAME";
    public static final String KEY_CONTACT_URL  = "KEY_CONTACT_URL";

    /**
     * Static, so it is shared by all instances and reflects whichever instance last started or
     * stopped.
     */
    public static boolean sIsActivityRunning;

    @Override
    protected void onStart() {

        super.onStart();

        sIsActivityRunning = true;
    }

    @Override
    protected void onStop() {

        super.onStop();

        sIsActivityRunning = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_thread);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // set a Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        if(ab != null) {

            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation; after recreation the FragmentManager restores the tagged
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {

            // A missing partner id extra becomes 0, and missing name or URL extras become null.
            MessagesThreadFragment f = MessagesThreadFragment.create(
                    getIntent().getLongExtra(KEY_ID_PARTNER, 0),
                    getIntent().getStringExtra(KEY_CONTACT_NAME),
                    getIntent().getStringExtra(KEY_CONTACT_URL));

            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, f, TAG_FRAGMENT).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        MessagesThreadFragment infoFragment =
                (MessagesThreadFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

        // An absent extra reads as 0, which refreshList(int) treats as nothing to refresh.
        int unreadCount = intent.getIntExtra("unread_messages", 0);

        // refresh it with new data
        infoFragment.refreshList(unreadCount);

        super.onNewIntent(intent);
    }
}
