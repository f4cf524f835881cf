/*
 * Runs the attendee sign-in screen. It reads the e-mail and activation code, checks them locally
 * and sends them to Model.loginUser; if the server accepts them, it fetches the user's profile,
 * then opens ContentLoaderActivity and finishes the host activity. The fragment is itself the
 * success and failure listener of the login call, so onDataReceived and onFailure undo the
 * disabled buttons and progress overlay that loginUser turns on. The conference id, name and dates
 * are read from the default SharedPreferences, and the login results are written back there. Views
 * are bound in onCreateView before onActivityCreated attaches listeners and may start a login by
 * itself.
 */
package com.telrivik.android.app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.policy.PrivacyPolicyActivity;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.views.ClearableEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserFragment extends Fragment implements OnDataFailureListener, OnDataReceivedListener<String> {

    public final static String EMAIL_REGX  = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                                             "\\@" +
                                             "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                                             "(" +
                                             "\\." +
                                             "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                                             ")+";
    /**
     * onActivityResult compares against this request code, together with a result code of 1.
     */
    public static final int REQUEST_CODE_REMIND = 0;
    private ClearableEditText mEmailCET;
    private ClearableEditText mPasswordCET;
    private Button            mRemindPasswordBtn;
    private Button            mLoginBtn;
    private TextView          mConferenceName;
    private TextView          mConferenceDate;
    private CheckBox          mPolicy;
    private TextView          mPrivacyLinkTV;
    /**
     * Holds the e-mail with its spaces removed, as captured by the last loginUser call;
     * saveToPrefs stores this value, not the live field text.
     */
    private String            mEmail;
    private RelativeLayout mProgressBar;
    /**
     * These stay null until attachEvents runs, so onActivityResult can pass null listeners if it
     * is reached before onActivityCreated.
     */
    private OnDataReceivedListener<String> mRemindDataReceived;
    private OnDataFailureListener mRemindFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login_user, container, false);
        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the name and date labels before any automatic login starts.
        setData();

        // Log in automatically when both credentials are provided as resources
        if (!getString(R.string.c_email).isEmpty() &&
                !getString(R.string.c_activation_code).isEmpty()) {
            // The fields are filled before loginUser because it reads its input from these views,
            // not from the resources.
            mEmailCET.setText(R.string.c_email);
            mPasswordCET.setText(R.string.c_activation_code);
            attachEvents();
            loginUser();
        } else {
            attachEvents();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reminder is sent only for this request code with result 1 and a non-null "KEY_EMAIL"
        // extra; other results are ignored.
        if (requestCode == REQUEST_CODE_REMIND && resultCode == 1) {
            String email = data.getExtras().getString("KEY_EMAIL");
            if (email != null) {
                // The conference id falls back to 0 when none is stored.
                final Model remind_model = new Model(getActivity());
                remind_model.remindPassword(
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("KEY_ID_CONFERENCE", 0),
                        email, mRemindDataReceived, mRemindFailed);
            }
        }
    }

    private void createViews(ViewGroup view) {
        mEmailCET = (ClearableEditText) view.findViewById(R.id.emailAddress);
        mPasswordCET = (ClearableEditText) view.findViewById(R.id.password);
        mRemindPasswordBtn = (Button) view.findViewById(R.id.buttonRemindPassword);
        mLoginBtn = (Button) view.findViewById(R.id.buttonLogin);
        mConferenceName = (TextView) view.findViewById(R.id.conferenceName);
        mConferenceDate = (TextView) view.findViewById(R.id.conferenceDate);
        mPolicy = (CheckBox) view.findViewById(R.id.policy);
        mPrivacyLinkTV = (TextView) view.findViewById(R.id.privacyPolicy);
        mProgressBar = (RelativeLayout) view.findViewById(R.id.progress);
    }

    private void setData() {
        // The start and end dates are stored as "yyyy-MM-dd" strings; when either is missing,
        // getFormattedDate gets "" and the label is set to an empty string.
        if (mConferenceName != null && mConferenceDate != null) {
            mConferenceName.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("KEY_CONFERENCE_NAME", ""));
            String date = getFormattedDate(PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getString("KEY_CONFERENCE_START_DATE", ""),
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getString("KEY_CONFERENCE_END_DATE", "")
                    );
            mConferenceDate.setText(date);
        }
    }

    private void attachEvents() {
        mRemindPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindPassword();
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        mPrivacyLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });

        mPasswordCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Utils.hideKeyboard(getActivity());
                loginUser();
                return true;
            }
        });

        // The reminder listeners are built here so that onActivityResult can reuse them; they hold
        // this fragment and check getActivity() before showing anything.
        mRemindDataReceived = remindReceived(this);
        mRemindFailed = remindFailed(this);
    }

    /**
     * Tells the user the outcome of an activation code reminder. The profile's e-mail sign-in
     * (MyProfileLoginViaMailFragment) tells its reminder's outcome through these too.
     */
    public static OnDataReceivedListener<String> remindReceived(final Fragment fragment) {
        // The response is treated as plain text. A case-sensitive "not found" anywhere in it picks
        // the no-user message, and any other text counts as success.
        return new  OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (fragment.getActivity() != null) {
                    if (data.contains("not found")) {
                        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.c_lu_no_user_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.c_lu_remind_password_ok), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    public static OnDataFailureListener remindFailed(final Fragment fragment) {
        return new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // The callback may arrive after the fragment has left its activity, and then
                // nothing is shown.
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void showPrivacyPolicy() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        intent.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_TITLE,
                getResources().getString(R.string.c_privacy_policy_toolbar));
        intent.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_FILENAME,
                getResources().getString(R.string.c_privacy_policy_file));
        startActivity(intent);
    }

    private void loginUser() {
        mEmail = mEmailCET.getText().toString().replaceAll(" ", "");
        if (validateCredentials()) {
            // The buttons stay disabled and the overlay stays visible until onDataReceived or
            // onFailure resets them, which blocks a second submission while a request is pending.
            mLoginBtn.setEnabled(false);
            mRemindPasswordBtn.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
            Model model = new Model(getActivity());
            // The conference id read from preferences is sent with the credentials, so the same
            // credentials can be valid for one conference and not another.
            model.loginUser(PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("KEY_ID_CONFERENCE", 0),
                    mEmail,
                    mPasswordCET.getText().toString().replaceAll(" ", ""), this, this);
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows a toast: e-mail empty,
     * password empty, policy box unchecked, e-mail format. The password check uses the raw text,
     * without removing spaces.
     */
    private boolean validateCredentials() {
        boolean result = false;
        if (mEmail.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.c_lu_email_empty), Toast.LENGTH_SHORT).show();
        } else if (mPasswordCET.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.c_lu_password_empty), Toast.LENGTH_SHORT).show();
        } else if (!mPolicy.isChecked()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.c_lu_accept_empty), Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.c_lu_remind_email_invalid), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean isEmailValid() {
        // The pattern is compiled again on every call; matches() needs the whole cleaned e-mail to
        // fit EMAIL_REGX.
        Pattern pattern = Pattern.compile(EMAIL_REGX);
        Matcher matcher = pattern.matcher(mEmail);
        return matcher.matches();
    }

    @Override
    public void onDataReceived(String data) {
        // Nothing is touched once the fragment has no activity. The buttons are re-enabled before
        // the response is examined, so both outcomes leave them usable.
        if (getActivity() != null) {
            mLoginBtn.setEnabled(true);
            mRemindPasswordBtn.setEnabled(true);
            if (!isDetached())
                mProgressBar.setVisibility(View.GONE);

            // The exact text "false" means the credentials were rejected. Any other response is
            // parsed as JSON.
            if (data.equals("false")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.c_lu_email_password_error), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(data);
                    // If the JSON cannot be parsed or lacks "id_user", the exception is only
                    // printed. saveToPrefs and getUserProfile still run, so the profile request
                    // uses whatever profile id was stored before, or "".
                    if (!json.getString("id_user").isEmpty()) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sp.edit().putString("com.telrivik.android.sdm2016.PROFILE_ID", json.getString("id_user")).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveToPrefs();

                getUserProfile();
            }
        }
    }

    /**
     * Runs only after a successful login. It sends the stored profile id and the value stored
     * under "token" ("" when absent). On success it copies the profile into preferences and moves
     * on to the content screen.
     */
    private void getUserProfile() {
        Model model = new Model(getActivity());
        model.getUserProfile(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getString("com.telrivik.android.sdm2016.PROFILE_ID", ""),
                PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getString("token", ""),
                new OnDataReceivedListener<String>() {

                    @Override
                    public void onDataReceived(String data) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(data);
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // If a required key is missing or "meta" lacks "upl" or "biuro", the
                            // chain throws before apply(), so none of these profile fields are
                            // saved. Navigation below still happens. "headline" and "meta" may be
                            // JSON null; they are stored as "".
                            sp.edit().putString("com.telrivik.android.sdm2016.PROFILE_FIRSTNAME",
                                    json.getString("firstname"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_LASTNAME", json.getString("lastname"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_HEADLINE", json.isNull("headline") ? "" : 
                                            json.getString("headline"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_UPL", json.isNull("meta") ? ""
                                            : json.getJSONObject("meta").getString("upl"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_OFFICE", json.isNull("meta") ? ""
                                            : json.getJSONObject("meta").getString("biuro"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_DESCRIPTION", json.getString("description"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_COMPANY_NAME", json.getString("company_name"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_COMPANY_POSITION", json.getString("company_position"))
                                    .putString("com.telrivik.android.sdm2016.PROFILE_IMAGE_URL", json.getString("image_url"))
                                    .apply();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This is reached whether or not the profile parsed, provided the fragment
                        // is still attached.
                        startActivity(new Intent(getActivity(), ContentLoaderActivity.class));
                        getActivity().finish();
                    }
                }, new OnDataFailureListener() {

                    @Override
                    public void onFailure(com.telrivik.android.utils.api.Error error) {
                        // On failure the error is only logged. The user stays on this screen with
                        // the buttons already re-enabled by onDataReceived.
                        Log.d("getUserProfile", "error" + error);
                    }
                });
    }

    /**
     * Undoes loginUser's busy state and shows the error text from Model, such as the network or
     * unknown-error message.
     */
    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        if (getActivity() != null) {
            mLoginBtn.setEnabled(true);
            mRemindPasswordBtn.setEnabled(true);
            if (!isDetached())
                mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the logged-in flag and stores the e-mail and the space-stripped activation code under
     * two key sets each. apply() writes to disk asynchronously, while reads in this process see
     * the values at once.
     */
    private void saveToPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putBoolean("KEY_USER_LOGGED", true)
                .putString("user_email", mEmail)
                .putString("user_ac", mPasswordCET.getText().toString().replaceAll(" ", ""))
                .putString("com.telrivik.android.sdm2016.PROFILE_EMAIL", mEmail)
                .putString("com.telrivik.android.sdm2016.PROFILE_ACTIVATIONCODE", mPasswordCET.getText().
                        toString().replaceAll(" ", ""))
                .apply();
    }

    /**
     * Shows the reminder dialog through the child fragment manager with an empty tag.
     */
    private void remindPassword() {
        FragmentManager manager = getChildFragmentManager();
        RemindPasswordFragment remind = new RemindPasswordFragment();
        remind.show(manager, "");
    }

    /**
     * The dates are formatted in the default locale; "LLL" gives the short month name. Examples in
     * an English locale: 2016-05-10 to 2016-05-12 gives "10-12 May 2016"; 2016-05-30 to 2016-06-02
     * gives "30 May - 2 Jun 2016"; equal dates give "10 May 2016". If either date fails to parse,
     * the result stays "".
     */
    private String getFormattedDate(String startDate, String endDate) {
        String unformatedDate = "";
        SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat month_format = new SimpleDateFormat("LLL");
        SimpleDateFormat day_format = new SimpleDateFormat("d");
        SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
        try {
            Date start_formatted_date = input_format.parse(startDate);
            String start_month_name = month_format.format(start_formatted_date);
            String start_day = day_format.format(start_formatted_date);
            String start_year = year_format.format(start_formatted_date);

            Date end_formatted_date = input_format.parse(endDate);
            String end_month_name = month_format.format(end_formatted_date);
            String end_day = day_format.format(end_formatted_date);
            String end_year = year_format.format(end_formatted_date);
            // Different years print both dates in full, e.g. "30 Dec 2015 - 2 Jan 2016".
            if (!start_year.equals(end_year)) {
                unformatedDate = start_day + " " + start_month_name + " " + start_year + " - " + end_day + " " + end_month_name + " " + end_year;
            } else if (start_formatted_date.equals(end_formatted_date)) {
                unformatedDate = start_day  + " " + start_month_name + " " + start_year;
            } else if (start_month_name.equals(end_month_name)) {
                unformatedDate = start_day + "-" + end_day + " " + start_month_name + " " + start_year;
            } else {
                unformatedDate = start_day + " " + start_month_name + " - " + end_day + " " + end_month_name + " " + start_year;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unformatedDate;
    }
}
