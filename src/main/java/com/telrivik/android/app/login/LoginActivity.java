/*
 * Decides the app's first screen. A stored logged-in flag skips straight to the content loader.
 * Otherwise the login fragments share one container, and the hosted fragments swap themselves in
 * through the FragmentManagerListener callbacks, with or without a back-stack entry.
 */
package com.telrivik.android.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

/**
 * The app's start: the event code, then (for a closed conference) the attendee login. Once a
 * login has set KEY_USER_LOGGED it goes straight on to the content loader.
 */
public class LoginActivity extends AppCompatActivity implements FragmentManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so a logged-in user never sees the login layout; finish
        // removes this activity so Back from the loader does not land here.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(LoginConferenceFragment.KEY_USER_LOGGED, false)) {
            startActivity(new Intent(this, ContentLoaderActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // After a configuration change the fragment manager restores the fragment it already
        // holds, so adding again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.loginFragmentContainer, new LoginConferenceFragment())
                    .commit();
        }
    }

    @Override
    public void replaceWithFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginFragmentContainer, f)
                .commit();
    }

    @Override
    public void replaceWithFragmentAndAddToBS(Fragment f) {
        // Unlike replaceWithFragment, this records the replacement so Back restores the previous
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginFragmentContainer, f)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLogOut() {
    }

    @Override
    public void onLogIn() {
    }
}
