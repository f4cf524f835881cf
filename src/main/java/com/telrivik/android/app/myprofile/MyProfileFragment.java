/*
 * Reuses the shared user login fragment unchanged under the my-profile package.
 */
package com.telrivik.android.app.myprofile;

import com.telrivik.android.user.UserLoginFragment;

public class MyProfileFragment extends UserLoginFragment {
}
