/*
 * Decides at start-up whether the attendee still needs to sign in, and leads on through the host
 * activity's FragmentManagerListener. onAttach takes the listener from the activity, onCreateView
 * inflates the layout and passes it to createView, and onActivityCreated either calls
 * authorizationCompleted() at once or attaches the button listeners. The order matters: the views
 * exist only after createView, and the listener only after onAttach. Subclasses reach the views
 * and the listener through the public fields.
 */
package com.telrivik.android.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.myprofile.MyProfileLoginViaMailFragment;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

/**
 * Sign-in screen of the sections that need a signed-in attendee. A signed-in attendee goes straight
 * on to authorizationCompleted(); otherwise it offers e-mail sign-in, registration and LinkedIn.
 * Subclasses change the texts in createView and where authorizationCompleted() and register() lead.
 */
public class UserLoginFragment extends Fragment {

    /**
     * Set in onAttach and used by every navigation step below, so it must not be used before the
     * fragment is attached.
     */
    public FragmentManagerListener mFMListener;
    public TextView mHelloTV;
    public Button mLoginLinkedBtn;
    private Button mLoginMailBtn;
    private Button mRegisterBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentManagerListener fails here with a message
            // naming it, rather than later with a null listener.
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentManagerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_login, container, false);
        // A subclass's createView override runs here, before the view is returned.
        createView(view);
        return view;
    }

    /**
     * Looks up the views; subclasses call super first and then change the texts.
     */
    public void createView(View view) {
        mHelloTV = (TextView) view.findViewById(R.id.helloText);
        mLoginLinkedBtn = (Button) view.findViewById(R.id.loginLinkedBtn);
        mLoginMailBtn = (Button) view.findViewById(R.id.loginMailBtn);
        mRegisterBtn = (Button) view.findViewById(R.id.registerBtn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the buttons already exist when listeners
        // are attached; a signed-in attendee gets no listeners, as the screen is replaced at once.
        if (User.isLogged(getActivity())) {
            authorizationCompleted();
        } else {
            attachEvents();
        }
    }

    private void attachEvents() {
        mLoginLinkedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LinkedIn sign-in service is not available in this build.
                Toast.makeText(getActivity(), getString(R.string.linkedin_unavailable), Toast.LENGTH_SHORT).show();
            }
        });
        mLoginMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack, so Back returns to this sign-in screen.
                mFMListener.replaceWithFragmentAndAddToBS(new MyProfileLoginViaMailFragment());
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    public void authorizationCompleted() {
        // Replaced without the back stack, so Back does not return to the sign-in screen once
        // signed in.
        mFMListener.replaceWithFragment(new MyProfileDetailsFragment());
    }

    public void register() {
        // Kept on the back stack, so Back from registration returns here.
        mFMListener.replaceWithFragmentAndAddToBS(new UserRegistrationMail());
    }
}
