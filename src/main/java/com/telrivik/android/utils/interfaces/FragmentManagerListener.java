package com.telrivik.android.utils.interfaces;

import android.support.v4.app.Fragment;

/**
 * Implemented by activities whose fragments swap themselves for the next screen.
 */
public interface FragmentManagerListener {

    void replaceWithFragment(Fragment f);

    /**
     * Replaces the current screen and keeps it on the back stack, so Back returns to it.
     */
    void replaceWithFragmentAndAddToBS(Fragment f);

    void onLogOut();

    void onLogIn();
}
