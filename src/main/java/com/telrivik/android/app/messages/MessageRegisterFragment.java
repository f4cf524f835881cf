/*
 * Registration screen for messages that is replaced by MessagesThreadListFragment once
 * registration completes.
 */
package com.telrivik.android.app.messages;

import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.user.UserRegistrationMail;

public class MessageRegisterFragment extends UserRegistrationMail {

    @Override
    public void registrationComplete() {
        mFMListener.replaceWithFragment(new MessagesThreadListFragment());
    }
}
