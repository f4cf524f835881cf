package com.telrivik.android.app.myprofile;

import com.telrivik.android.user.UserProfileDetailsFragment;

/**
 * The profile screen; all behaviour comes from UserProfileDetailsFragment unchanged.
 */
public class MyProfileDetailsFragment extends UserProfileDetailsFragment {
}
