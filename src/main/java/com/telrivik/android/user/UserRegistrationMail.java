/*
 * Email registration form whose register button stays disabled and dimmed until the policy
 * checkbox is ticked. A click checks the email length and that the two password fields match, then
 * sends the registration, with this fragment as both callbacks. If the reply has an empty id_user,
 * the server's text is shown. Otherwise the user id, email and password are saved, and a token is
 * requested unless one is already cached. Completion replaces this screen with
 * MyProfileDetailsFragment on the back stack through the host's FragmentManagerListener.
 */
package com.telrivik.android.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.policy.PrivacyPolicyActivity;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationMail extends Fragment
        implements OnDataFailureListener, OnDataReceivedListener<String> {

    public FragmentManagerListener mFMListener;
    /**
     * Public and read in onCreateView, so another layout can be set before the view is created.
     */
    public int mLayoutResource = R.layout.fragment_myprofile_register;
    private ClearableEditText mEmailAdress;
    private ClearableEditText mPassword;
    private ClearableEditText mRepassword;
    private CheckBox mPolicyCheckbox;
    private Button mRegisterBtn;
    private TextView mPrivacyLinkTV;
    private String mPrivacy;
    private TextView mHelloTV;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(mLayoutResource, container, false);
        createViews(view);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(R.string.c_profile);
        return view;
    }

    private void createViews(ViewGroup view) {
        mEmailAdress = (ClearableEditText) view.findViewById(R.id.emailAddress);
        mPassword = (ClearableEditText) view.findViewById(R.id.password);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mRepassword = (ClearableEditText) view.findViewById(R.id.passwordRecap);
        mRepassword.setTransformationMethod(new PasswordTransformationMethod());
        mPolicyCheckbox = (CheckBox) view.findViewById(R.id.policy);
        mPrivacyLinkTV = (TextView) view.findViewById(R.id.privacyPolicy);
        mRegisterBtn = (Button) view.findViewById(R.id.register);
        mHelloTV = (TextView) view.findViewById(R.id.helloText);
        // Starts in the same disabled, 0.4-alpha state that the checkbox listener applies when
        // unchecked.
        mRegisterBtn.setEnabled(false);
        mRegisterBtn.setAlpha((float) 0.4);
        // The first space-separated word of the heading is enlarged to 32 dip (true means dip
        // units). For a first word of five letters, characters 0–4 grow; with no space at all, the
        // whole text does.
        String hello_span = getResources().getString(R.string.profile_register_with_email).split(" ")[0];
        SpannableString ss = new SpannableString(getResources().getString(R.string.profile_register_with_email));
        ss.setSpan(new AbsoluteSizeSpan(32,true),0,hello_span.length(),0);
        mHelloTV.setText(ss);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same host requirement as the profile screen; a host without the interface fails at once
        // with the activity named in the message.
        try {
            mFMListener = (FragmentManagerListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handlers are attached here because createViews has already run in onCreateView.
        attachEvents();
    }

    private void  attachEvents() {
        mPrivacyLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        mPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled state and alpha change together: fully opaque when ticked, 0.4 when not.
                mRegisterBtn.setEnabled(isChecked);
                if (isChecked) {
                    mRegisterBtn.setAlpha(1);
                } else {
                    mRegisterBtn.setAlpha((float) 0.4);
                }
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email must be longer than 3 characters: "a@b" is rejected and "a@bc" passes.
                // The passwords are only compared with each other, so two empty fields pass.
                if (mEmailAdress.getText().toString().length() > 3 ) {
                    if (!mPassword.getText().toString().equals(mRepassword.getText().toString())) {
                        Toast.makeText(getActivity(),getString(R.string.error_toast_password_incorrect),Toast.LENGTH_SHORT).show();
                    } else {
                        registerUser();
                    }
                } else {
                    Toast.makeText(getActivity(),getString(R.string.error_toast_email_missing),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void showPrivacyPolicy() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        intent.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_TITLE, getResources().getString(R.string.c_privacy_policy_toolbar));
        intent.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_FILENAME, getResources().getString(R.string.c_privacy_policy_file));
        startActivity(intent);
    }

    private void registerUser() {
        // This fragment receives both outcomes: onDataReceived on a reply and onFailure on an
        // error.
        Model model = new Model(getActivity());
        model.registerNewUser(mEmailAdress.getText().toString(),
                mPassword.getText().toString(),this,this);

    }
    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // Also reached from getToken's failure listener, so one toast covers both requests.
        Toast.makeText(getActivity(),getString(R.string.error_toast_registration_failed),Toast.LENGTH_SHORT).show();
    }

    /**
     * A reply with an empty id_user means no account was made, and its "text" is shown. A missing
     * key or invalid JSON ends in the failure toast.
     */
    @Override
    public void onDataReceived(String data) {
        Log.d("Regist",data);
        try {
            JSONObject json = new JSONObject(data);
            if (json.getString("id_user").isEmpty()) {
                Toast.makeText(getActivity(),json.getString("text"),Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The typed password is saved under the activation-code key and is also passed as
                // the code to getToken.
                pref.edit()
                        .putString("com.telrivik.android.sdm2016.PROFILE_ID", json.getString("id_user"))
                        .putString("com.telrivik.android.sdm2016.PROFILE_EMAIL", mEmailAdress.getText().toString())
                        .putString("com.telrivik.android.sdm2016.PROFILE_ACTIVATIONCODE", mPassword.getText().toString())
                        .apply();
                // A token cached under PROFILE_TOKEN skips the token request; getToken writes its
                // result under "token", the key the profile screen reads.
                if (!pref.getString("com.telrivik.android.sdm2016.PROFILE_TOKEN","").isEmpty()){
                    Log.d("UserReg","Token is not empty");
                    registrationComplete();
                } else {
                    getToken(mEmailAdress.getText().toString(),mPassword.getText().toString());
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),getString(R.string.error_toast_registration_failed),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requests a token for the new account and saves it under "token". The screen moves on only
     * after that save, and errors go to the outer onFailure.
     */
    private void  getToken(String login, String acode) {
        Model mToken = new Model(getActivity());
        mToken.getToken(login,acode, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    pref.edit()
                            .putString("token", json.getString("token"))
                            .apply();
                    registrationComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.error_toast_registration_failed),Toast.LENGTH_SHORT).show();
                }

            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // Calls the fragment's own onFailure explicitly, because inside this anonymous
                // listener a plain onFailure would call the listener's method itself.
                UserRegistrationMail.this.onFailure(error);
            }
        });
    }
    /**
     * Puts MyProfileDetailsFragment in place of this fragment and adds the change to the back
     * stack, so Back returns to this form.
     */
    public void registrationComplete(){
        mFMListener.replaceWithFragmentAndAddToBS(new MyProfileDetailsFragment());
    }
}
