/*
 * Builds request parameter maps for user-account server calls and sends each one through
 * API.with(context).query to a named endpoint. Every request shares handleCallback, which turns
 * the string reply into a call on either the success or the failure listener. Most methods read
 * the conference id from default shared preferences. updateProfile and uploadPhoto also read the
 * saved "token", and updateProfile reads the email and activation code saved under User's keys.
 * Calls return at once and results arrive later through the listeners.
 */
package com.telrivik.android.user;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {
    /**
     * Used for the default shared preferences, for API.with and for the error text in
     * handleCallback, so it must stay valid until every pending request has completed.
     */
    private Context mContext;

    public Model(Context context)
    {
        mContext = context;
    }

    public void getToken(final String email, final String password, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        Map<String, String> params = new HashMap<String, String>() {{
            // The long becomes text by concatenation, so a stored id of 42 is sent as "42", and an
            // unsaved id falls back to 0 and is sent as "0". The same pattern repeats in the other
            // methods.
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
            put("email", email);
            // The password argument goes under the activation_code key, the same key that
            // registerNewUser and updateProfile use.
            put("activation_code", password);
        }};

        API.with(mContext).query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    /**
     * Calls the same endpoint as getToken but sends only the conference id, with no email or
     * activation code. User.logout calls this after clearing the stored profile.
     */
    public void getNewToken(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
        }};

        API.with(mContext).query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    public void uploadLinkedinProfile(final Map<String, String> params, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        // The caller's map is sent as given, and no conference id or token is added here.
        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    public void getUserProfile(final String id_user, final String token, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
            put("id_user", id_user);
            put("token", token);
            put("images_conf[width]", "300");
            put("images_conf[height]", "300");
        }};

        API.with(mContext).query("dmsUsers/getOneById", params, handleCallback(onReceive, onFail));
    }

    public void updateProfile(final String firstname, final String lastname, final String position, final String description, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        Map<String, String> params = new HashMap<String, String>() {{
            // An empty string is sent when no token has been saved.
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
            put("firstname", firstname);
            put("lastname", lastname);
            put("company_position", position);
            put("description", description);
            // Email and activation code come from values saved under User's keys, not from
            // arguments. The profile must be stored before this call, or both are sent empty.
            put("email", PreferenceManager.getDefaultSharedPreferences(mContext).getString(User.PROFILE_EMAIL, ""));
            put("activation_code", PreferenceManager.getDefaultSharedPreferences(mContext).getString(User.PROFILE_ACTIVATIONCODE, ""));
        }};
        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    public void uploadPhoto(final String file, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        // Only the token and the photo string are sent, and unlike most other requests here there
        // is no conference id.
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("file_content", file);
        }};
        API.with(mContext).query("dmsUsers/uploadAvatar", params, handleCallback(onReceive, onFail));
    }

    public void remindPassword(String email, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail)
    {
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
            // The email parameter is read inside the anonymous HashMap subclass, so it must stay
            // effectively final.
            put("email", email);
        }};

        API.with(mContext).query("dmsUsers/getActivationCode", params, handleCallback(onReceive, onFail));
    }

    public void registerNewUser(String email, String activation_code, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
            put("email", email);
            put("activation_code", activation_code);
        }};
        Log.d("updateAndLogin",email+PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0L));
        // Uses the same endpoint as updateProfile and uploadLinkedinProfile, here sending only
        // conference id, email and activation code.
        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * The request counts as successful only when there is no exception and the result is non-null,
     * non-empty and not the server's "Not found" answer. Every other outcome, including a
     * network exception, reaches onFail as a 404 with the event-code error text. Neither listener
     * is null-checked, so both must be non-null.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail )
    {
        // A new callback is built for each request and holds the two listeners it was given.
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result)
            {
                // The null test must come before equals(), or a null result would throw instead of
                // reaching onFail.
                if (result != null && e == null && !result.equals("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
