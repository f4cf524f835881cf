/*
 * Lets a user into a conference by event code, taken from the typed fields, from the fragment
 * arguments, or from the built-in code in white-label mode. loginConference checks the code and
 * passes it to Model.enterConference, with this fragment as both the success and the failure
 * listener. On success, the conference details go to the default SharedPreferences. An open
 * conference also stores login flags, starts ContentLoaderActivity and finishes the host; a closed
 * one hands over to LoginUserFragment through the host's FragmentManagerListener. When the code
 * comes from arguments, push topics are built and a GCM token is fetched in the background before
 * the topics are subscribed. A fresh start with no code plays a timed logo animation and then
 * fades in the fields.
 */
package com.telrivik.android.app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.AnimatedPathView;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;

public class LoginConferenceFragment extends Fragment implements OnDataFailureListener, OnDataReceivedListener<Conference> {

    /**
     * Written by saveToPrefs after an open conference is entered. KEY_IS_OPEN is read in
     * loginConference with a default of true.
     */
    public static final String KEY_USER_LOGGED = "KEY_USER_LOGGED";
    public static final String KEY_IS_OPEN = "KEY_IS_OPEN";
    public static final String KEY_ENTRY_CODE = "KEY_ENTRY_CODE";
    /**
     * Keys under which saveConferenceDetails stores every field of the received Conference.
     */
    public final static String KEY_ID_CONFERENCE = "KEY_ID_CONFERENCE";
    public final static String KEY_CONFERENCE_NAME = "KEY_CONFERENCE_NAME";
    public final static String KEY_CONFERENCE_IMAGE_URL = "KEY_CONFERENCE_IMAGE_URL";
    public final static String KEY_CONFERENCE_DESCRIPTION = "KEY_CONFERENCE_DESCRIPTION";
    public final static String KEY_CONFERENCE_DURATION = "KEY_CONFERENCE_DURATION";
    public final static String KEY_CONFERENCE_STORE_URL = "KEY_CONFERENCE_STORE_URL";
    public final static String KEY_CONFERENCE_START_DATE = "KEY_CONFERENCE_START_DATE";
    public final static String KEY_CONFERENCE_END_DATE = "KEY_CONFERENCE_END_DATE";
    public final static String KEY_CONFERENCE_FACEBOOK = "KEY_CONFERENCE_FACEBOOK";
    public final static String KEY_CONFERENCE_TWITTER = "KEY_CONFERENCE_TWITTER";
    public final static String KEY_CONFERENCE_FOURSQUARE = "KEY_CONFERENCE_FOURSQUARE";
    public final static String KEY_CONFERENCE_YOUTUBE = "KEY_CONFERENCE_YOUTUBE";
    public final static String KEY_CONFERENCE_WEBSITE = "KEY_CONFERENCE_WEBSITE";
    public final static String KEY_CONFERENCE_EMAIL = "KEY_CONFERENCE_EMAIL";
    public final static String KEY_CONFERENCE_PHONE = "KEY_CONFERENCE_PHONE";
    public final static String KEY_CONFERENCE_IS_OPEN = "KEY_CONFERENCE_IS_OPEN";

    private boolean mIsMulticonference;
    /**
     * When true, createViews never looks up the label, code field and button, so they stay null.
     * Every use of them in this class is guarded by this flag.
     */
    private boolean mIsWhiteLabel;

    /**
     * Multi Conference Topics for GCM
     */
    private ArrayList<String> TOPICS;
    /**
     * Set on the token task's background thread and then passed to subscribeNotifications.
     */
    private String regPushId;

    /**
     * Intro timeline from onActivityCreated: logo text at 300 ms, border at 500 ms, and field
     * reveal at 1100 ms, followed by an 800 ms logo slide and a 900 ms fade. The 300 ms value is
     * also the retry delay in white-label mode.
     */
    private final static long ANIMATION_BORDER_START_DELAY = 500;
    private final static long ANIMATION_START_DELAY = 300;
    private final static long ANIMATION_REVEAL_UI_START_DELAY = 1100;
    private final static long LOGO_SLIDE_ANIM_DURATION = 800;
    private final static long UI_ALPHA_ANIM_DURATION = 900;

    private RelativeLayout mProgress;
    private EditText mEventCodeET;
    private TextView mEventCodeLabel;
    private Button mLoginBtn;
    private TextView mErrorTV;

    /**
     * Set in onAttach from the host activity; openLoginUser uses it to move to the user login
     * step.
     */
    private FragmentManagerListener mFMListener;
    /**
     * Created in onCreate, so it exists before onActivityCreated can start the subscription tasks.
     */
    private GcmPubSub pubSub;


    /**
     * Stores the code under "EVENT_CODE", which onActivityCreated reads. Its presence makes the
     * fragment skip the intro, subscribe push topics and log in at once.
     */
    public static LoginConferenceFragment newIntance(String eventCode) {
        LoginConferenceFragment fragment = new LoginConferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EVENT_CODE", eventCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pubSub = GcmPubSub.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login_conference, container, false);
        // Both flags are read before createViews and attachEvents, which pick their views and
        // listeners by mIsWhiteLabel.
        mIsWhiteLabel = getResources().getBoolean(R.bool.c_is_whitelabel);
        mIsMulticonference = getResources().getBoolean(R.bool.c_multi_conference);
        createViews(view);
        attachEvents();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FragmentManagerListener; otherwise the cast fails and is
            // rethrown with the host's name in the message.
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // White-label mode without arguments logs in with the built-in event code. Otherwise, on a
        // fresh start, an argument code logs in directly and no code plays the intro. After a
        // restore the intro is not replayed, so the fields go straight to full opacity; white-label
        // mode has no fields and logs in with the argument code again.
        if (mIsWhiteLabel && getArguments() == null) {
            loginConference(getString(R.string.c_event_code));
        } else {
            if (savedInstanceState == null || mIsWhiteLabel) {
                if (getArguments() != null) {
                    String event_code = getArguments().getString("EVENT_CODE");
                    setNotificationsForMultiEvent(event_code);
                    loginConference(event_code);
                } else {
                    runAnimations();
                }
            } else {
                // The intro animation normally fades these in; after a restore it is skipped, so
                // they are made opaque directly.
                mEventCodeLabel.setAlpha(1);
                mEventCodeET.setAlpha(1);
                mLoginBtn.setAlpha(1);
                showLoginUI(true);
            }
        }
    }

    /**
     * Order matters: getTopics fills TOPICS before the token task starts, because the subscribe
     * task it launches iterates that list.
     */
    private void setNotificationsForMultiEvent(String event_code) {
        getTopics(event_code);
        getGCMtoken();
    }

    /**
     * Builds the GCM topic list for the enabled push categories
     */
    private void getTopics(String topic) {
        // A fresh list on each call. Each enabled category adds the event code followed by that
        // category's suffix string; for code ABC with alerts on, the entry is ABC plus the alerts
        // suffix, later prefixed with /topics/.
        TOPICS = new ArrayList<>();
        if (getResources().getBoolean(R.bool.c_push_alerts))
            addTopic(topic + getString(R.string.c_push_topic_alerts));
        if (getResources().getBoolean(R.bool.c_push_schedule))
            addTopic(topic + getString(R.string.c_push_topic_events));
        if (getResources().getBoolean(R.bool.c_push_exhibitors))
            addTopic(topic + getString(R.string.c_push_topic_exhibitors));
        if (getResources().getBoolean(R.bool.c_push_products))
            addTopic(topic + getString(R.string.c_push_topic_products));
    }

    private void addTopic(String topic) {
        TOPICS.add(topic);
    }

    /**
     * Rejestracja GCM Id
     */
    private void getGCMtoken() {

        // The token request runs in doInBackground because InstanceID.getToken blocks on the
        // network and must stay off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    InstanceID instanceID = InstanceID.getInstance(getContext());
                    String token = instanceID.getToken(getString(R.string.c_push_project_number),
                            "GCM", null);
                    regPushId = token;
                    msg = "Device registered";
                    // Subscription starts only after a token is obtained. An IOException from
                    // getToken skips it, and the error text is logged in onPostExecute.
                    subscribeNotifications(regPushId, pubSub);
                    Log.d("!XD", "GCM" + TOPICS.size());
                    Log.d("!XD", "GCM" + msg);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("!XD", msg);
            }
        }.execute(null, null, null);
    }

    private void subscribeNotifications(final String regPushId, final GcmPubSub gcmPubSub) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // Topics are subscribed one by one; an IOException ends the loop, so later
                    // topics stay unsubscribed and the error message is logged.
                    for (String topic : TOPICS) {
                        Log.d("GCM", "add " + topic);
                        gcmPubSub.subscribe(regPushId, "/topics/" + topic,
                                null);
                    }
                    Log.i("GcmPubSub", msg);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("!XD", msg);
            }
        }.execute(null, null, null);
    }


    @Override
    public void onDataReceived(Conference data) {
        // The response can arrive after the fragment has left its activity; it is then ignored.
        if (getActivity() == null) {
            return;
        }
        showLoader(false);
        if (!mIsWhiteLabel)
            showLoginUI(true);

        // Details are saved for both open and closed conferences, but the login flags in
        // saveToPrefs are written only for open ones.
        saveConferenceDetails(data);

        if (!data.isOpen()) {
            // A closed conference needs a user login; an open one goes straight to content, and
            // finishing the host keeps Back from returning to this screen.
            openLoginUser();
        } else {
            saveToPrefs(data);
            startActivity(new Intent(getActivity(), ContentLoaderActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error e) {
        showLoader(false);

        if (!mIsWhiteLabel) {
            showLoginUI(true);
            mEventCodeET.setError(e.getMessage());
        }
        // The error text shows in both modes; in white-label mode it is also the tap target for a
        // retry.
        mErrorTV.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

    }

    private void createViews(ViewGroup v) {
        mProgress = (RelativeLayout) v.findViewById(R.id.progress);

        // In white-label mode only the progress and error views are looked up.
        if (!mIsWhiteLabel) {
            mEventCodeLabel = (TextView) v.findViewById(R.id.eventCodeLabel);
            mEventCodeET = (EditText) v.findViewById(R.id.eventCode);
            mLoginBtn = (Button) v.findViewById(R.id.buttonGo);
        }

        mErrorTV = (TextView) v.findViewById(R.id.connectionErrorText);

    }

    private void attachEvents() {
        if (!mIsWhiteLabel) {
            // Handles any editor action, including the keyboard's done key, and returns true so
            // the event is consumed.
            mEventCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Utils.hideKeyboard(getActivity());
                    loginConference(mEventCodeET.getText().toString());
                    return true;
                }
            });
            mLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(getActivity(), mLoginBtn);
                    loginConference(mEventCodeET.getText().toString());
                }
            });
        } else {
            // Retry shows the progress view and hides the error, then logs in again with the
            // built-in code after 300 ms.
            mErrorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgress.setVisibility(View.VISIBLE);
                    mErrorTV.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginConference(getString(R.string.c_event_code));
                        }
                    }, ANIMATION_START_DELAY);
                }
            });
        }

    }

    /**
     * Three cases. In white-label mode, a stored KEY_IS_OPEN of false skips the network and goes
     * to user login; the default of true lets a first run continue. A code with only whitespace,
     * such as " \t", strips to "" and shows a toast. Any other code is sent unchanged, spaces
     * included, after the loader is shown and the fields are hidden.
     */
    private void loginConference(String eventCode) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (mIsWhiteLabel && !p.getBoolean(KEY_IS_OPEN, true)) {
            openLoginUser();
        } else if (eventCode.replaceAll("\\s+", "").equals("")) {
            Toast.makeText(getActivity(), getString(R.string.c_lc_eventcode_empty), Toast.LENGTH_SHORT).show();
        } else {
            showLoader(true);

            if (!mIsWhiteLabel)
                showLoginUI(false);

            // A new Model is made for each attempt; this fragment receives both the data callback
            // and the failure callback.
            Model model = new Model(getContext());
            model.enterConference(eventCode, this, this);
        }
    }

    private void saveToPrefs(Conference data) {

        // A null Conference writes nothing, so the login flags keep their earlier values.
        if (data != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            p.edit()
                    .putBoolean(KEY_USER_LOGGED, true)
                    .putBoolean(KEY_IS_OPEN, data.isOpen())
                    .putString(KEY_ENTRY_CODE, data.getEntryCode())
                    .apply();
        }
    }

    private void saveConferenceDetails(Conference data) {

        // Needs a live activity for the preferences; the details are dropped if the fragment is
        // detached.
        if (getActivity() != null) {
            SharedPreferences conference_details = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (data != null) {
                conference_details.edit()
                        .putLong(KEY_ID_CONFERENCE, data.getId())
                        .putString(KEY_CONFERENCE_NAME, data.getName())
                        .putString(KEY_CONFERENCE_IMAGE_URL, data.getImageUrl())
                        .putString(KEY_CONFERENCE_DESCRIPTION, data.getDescription())
                        .putString(KEY_CONFERENCE_DURATION, data.getDuration())
                        .putString(KEY_CONFERENCE_STORE_URL, data.getPlayStoreUrl())
                        .putString(KEY_CONFERENCE_START_DATE, data.getStartDate())
                        .putString(KEY_CONFERENCE_END_DATE, data.getEndDate())
                        .putString(KEY_CONFERENCE_FACEBOOK, data.getFacebook())
                        .putString(KEY_CONFERENCE_TWITTER, data.getTwitter())
                        .putString(KEY_CONFERENCE_FOURSQUARE, data.getFoursquare())
                        .putString(KEY_CONFERENCE_YOUTUBE, data.getYouTube())
                        .putString(KEY_CONFERENCE_WEBSITE, data.getWebsite())
                        .putString(KEY_CONFERENCE_EMAIL, data.getEmail())
                        .putString(KEY_CONFERENCE_PHONE, data.getPhone())
                        .putBoolean(KEY_CONFERENCE_IS_OPEN, data.isOpen())
                        .apply();
            }
        }
    }

    private void openLoginUser() {
        // Passes a new LoginUserFragment to the host through its FragmentManagerListener.
        mFMListener.replaceWithFragmentAndAddToBS(new LoginUserFragment());
    }

    @SuppressLint("NewApi")
    private void runAnimations() {
        // The logo views are looked up in the activity layout and may be null; each delayed step
        // checks them before animating.
        final AnimatedPathView logo_text = (AnimatedPathView) getActivity()
                .findViewById(R.id.telrivikText);
        final AnimatedPathView logo_border = (AnimatedPathView) getActivity()
                .findViewById(R.id.telrivikBorder);

        // The Handler binds to the calling thread, which here is the main thread from
        // onActivityCreated, so the delayed steps can touch views.
        Handler handler = new Handler(); // a handler on the main thread

        // Animate the logo text
        handler.postDelayed(new Runnable() {
            public void run() {
                // By 300 ms the fragment may be detached, so the step checks the activity before
                // animating.
                if (getActivity() != null && logo_text != null && logo_border != null)
                    animatePathView(logo_text);

            }
        }, ANIMATION_START_DELAY);

        // Animate the logo border
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null && logo_text != null && logo_border != null)
                    animatePathView(logo_border);
            }
        }, ANIMATION_BORDER_START_DELAY);

        // Reveal the main content
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The logo container slides up 100 px over 800 ms while the fields are made
                // visible and fade to full opacity over 900 ms.
                if (getActivity() != null) {
                    if (getActivity().findViewById(R.id.logoContainer) != null)
                        getActivity()
                                .findViewById(R.id.logoContainer)
                                .animate()
                                .translationY(-100)
                                .setDuration(LOGO_SLIDE_ANIM_DURATION);

                    showLoginUI(true);
                    mEventCodeLabel.animate().alpha(1)
                            .setDuration(UI_ALPHA_ANIM_DURATION);
                    mEventCodeET.animate().alpha(1)
                            .setDuration(UI_ALPHA_ANIM_DURATION);
                    mLoginBtn.animate().alpha(1)
                            .setDuration(UI_ALPHA_ANIM_DURATION);

                }
            }

        }, ANIMATION_REVEAL_UI_START_DELAY);
    }

    @SuppressLint("NewApi")
    private void animatePathView(final AnimatedPathView v) {

        // Toggles the view: an invisible view is made opaque, shown and revealed; a visible one
        // fades to 0 and is set INVISIBLE when the fade ends.
        if (v.getVisibility() == View.INVISIBLE) {
            v.setAlpha(1.0f);
            v.setVisibility(View.VISIBLE);
            v.reveal();
        } else {
            // Fade out the view
            v.animate().alpha(0.0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * VISIBLE or GONE for the three code views together; GONE also removes their space from the
     * layout. Only called when the mode is not white-label, because the views are null otherwise.
     */
    private void showLoginUI(boolean show) {
        if (show) {
            mEventCodeLabel.setVisibility(View.VISIBLE);
            mEventCodeET.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.VISIBLE);
        } else {
            mEventCodeLabel.setVisibility(View.GONE);
            mEventCodeET.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the progress view; callers handle the code fields separately.
     */
    private void showLoader(boolean show) {
        if (show) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }
}
