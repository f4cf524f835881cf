/*
 * Shows the e-mail login screen of the profile section with an enlarged greeting, a login button
 * and a password-reminder link. The login button asks the hosting activity, through
 * FragmentManagerListener, to replace this screen with the profile details and keep it on the back
 * stack. The reminder link opens a dialog targeted back at this fragment, whose answer arrives in
 * onRemindPassword and is sent to the server through Model.
 */
package com.telrivik.android.app.myprofile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.login.LoginUserFragment;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

public class MyProfileLoginViaMailFragment extends Fragment
        implements RemindPasswordDialogFragment.RemindPasswordDialogListener {

    /**
     * Request code passed with this fragment when it is set as the reminder dialog's target.
     */
    private final static int REQUEST_SHOW_REMIND = 1;

    private Button mLoginBtn;
    private TextView mRemindPassword;
    private FragmentManagerListener mFMListener;
    private TextView mHelloTV;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState){
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_sign_mail_myprofile, container, false);
        createViews(view);

        return view;
    }

    /**
     * The host activity must implement FragmentManagerListener; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has looked up the views they need.
        attachEvents();
    }

    private void attachEvents() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log();
            }
        });

        mRemindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                RemindPasswordDialogFragment dialog = new RemindPasswordDialogFragment();
                dialog.setTargetFragment(MyProfileLoginViaMailFragment.this, REQUEST_SHOW_REMIND);
                dialog.show(fm, "");
            }
        });
    }

    /**
     * Opens the details screen in place of this one through the host activity, which also adds it
     * to the back stack.
     */
    private void log() {
        mFMListener.replaceWithFragmentAndAddToBS(new MyProfileDetailsFragment());
    }

    private void createViews(ViewGroup view) {
        mLoginBtn = (Button) view.findViewById(R.id.loginBtn);
        mHelloTV = (TextView) view.findViewById(R.id.helloText);
        mRemindPassword = (TextView) view.findViewById(R.id.remind);

        // Enlarge the first word of the greeting
        String hello_span = getResources().getString(R.string.profile_email_hello).split(" ")[0];
        SpannableString ss = new SpannableString(getResources().getString(R.string.profile_email_hello));
        // The span covers the characters before the first space at 32 density-independent pixels;
        // for a greeting such as "Hello Anna" it covers indices 0 to 5, and with no space the
        // whole text is enlarged.
        ss.setSpan(new AbsoluteSizeSpan(32, true), 0, hello_span.length(), 0);
        mHelloTV.setText(ss);
    }


    @Override
    public void onRemindPassword(String login) {
        // Called by the reminder dialog with the entered login; the reply handlers are reused from
        // LoginUserFragment's static factories.
        new Model(getActivity()).remindPassword(login,
                LoginUserFragment.remindReceived(this), LoginUserFragment.remindFailed(this));
    }
}
