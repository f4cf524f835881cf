/*
 * Adapts the inherited login screen for messages by enlarging the greeting's first word and
 * relabelling the login button. A completed login swaps in MessagesThreadListFragment, while
 * register pushes MessageRegisterFragment onto the back stack so Back returns here.
 */
package com.telrivik.android.app.messages;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.telrivik.android.R;
import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.user.UserLoginFragment;

public class MessageLoginFragment extends UserLoginFragment {

    @Override
    public void createView(View view) {

        super.createView(view);

        // split(" ") keeps the text before the first space, e.g. "Hello there" gives "Hello", so
        // the 32 dp span (true means dip units) covers indexes 0 to 5.
        String hello_span = (getResources().getString(R.string.hello_text).split(" "))[0];

        SpannableString ss = new SpannableString(getResources().getString(R.string.hello_text));
        ss.setSpan(new AbsoluteSizeSpan(32, true), 0, hello_span.length(), 0);

        mHelloTV.setText(ss);

        mLoginLinkedBtn.setText(getResources().getString(R.string.imin));
    }

    @Override
    public void authorizationCompleted() {

        // replace layout
        mFMListener.replaceWithFragment(new MessagesThreadListFragment());
    }

    @Override
    public void register() {

        mFMListener.replaceWithFragmentAndAddToBS(new MessageRegisterFragment());
    }
}
