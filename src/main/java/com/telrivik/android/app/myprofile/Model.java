/*
 * Builds form parameters for each user-account request and sends them through
 * API.with(context).query to a named server endpoint. Most requests include the current conference
 * id read from default shared preferences, while updateProfile and uploadPhoto read the stored
 * token, and updateProfile also reads the stored profile email and activation code. Every request
 * routes its string reply through handleCallback, which decides between the caller's success and
 * failure listeners. Results reach the caller through those listeners rather than as return
 * values.
 */
package com.telrivik.android.app.myprofile;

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

/**
 * Klasa odpowiedzialna za komunikację z serwerem w celu uzyskania danych użytkownika.
 */

public class Model {

    /**
     * Context used to read default shared preferences, to reach the API helper and to load the
     * failure message string.
     */
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * Metoda pobiera z serwera token.
     */
    public void getToken(final String email, final String password,
                         final OnDataReceivedListener<String> onReceive,
                         final OnDataFailureListener onFail) {
        // The conference id comes from the long preference KEY_ID_CONFERENCE, so when none is
        // stored the server receives the string "0". The password is sent under the
        // activation_code key.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
            put("activation_code", password);
        }};

        API.with(mContext)
                .query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda pobiera dane profilu.
     */
    public void getUserProfile(final String id_user, final String token,
                               final OnDataReceivedListener<String> onReceive,
                               final OnDataFailureListener onFail) {
        // Asks for the profile of id_user with the given token; the images_conf entries request
        // images of 300 by 300.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference",
                    "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("id_user", id_user);
            put("token", token);
            put("images_conf[width]", "300");
            put("images_conf[height]", "300");
        }};
        API.with(mContext)
                .query("dmsUsers/getOneById", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda aktualizuje dane profilu.
     */
    public void updateProfile(final String firstname, final String lastname,
                              final String position, final String description, final OnDataReceivedListener<String> onReceive,
                              final OnDataFailureListener onFail) {
        // The token and login credentials are not parameters here but are read from preferences,
        // so they must have been stored earlier; a missing value is sent as an empty string. The
        // position argument is sent as headline.
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("id_conference",
                    "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("firstname", firstname);
            put("lastname", lastname);
            put("headline", position);
            put("description", description);
            put("email", PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("com.telrivik.android.sdm2016.PROFILE_EMAIL", ""));
            put("activation_code", PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("com.telrivik.android.sdm2016.PROFILE_ACTIVATIONCODE", ""));
        }};
        API.with(mContext)
                .query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda wysyła ustawione przez użytkownika zdjęcie do serwera.
     */
    public void uploadPhoto(final String file,
                            final OnDataReceivedListener<String> onReceive,
                            final OnDataFailureListener onFail) {
        // Only the stored token and the file content are sent; this request carries no conference
        // id.
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("file_content", file);
        }};

        API.with(mContext)
                .query("dmsUsers/uploadAvatar", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda wysyła na adres wpisany przez użytkownika hasło.
     */
    public void remindPassword(final String email,
                               final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        // Sends the email together with the current conference id to the getActivationCode
        // endpoint and hands the reply to the listeners.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference",
                    "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
        }};

        API.with(mContext)
                .query("dmsUsers/getActivationCode", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda rejestruje nowego użytkownika.
     */
    public void registerNewUser(final String email, final String activation_code,
                                final OnDataReceivedListener<String> onReceive,
                                final OnDataFailureListener onFail) {
        // Logs the conference id that the request below will send.
        Log.d("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext)
                .getLong("KEY_ID_CONFERENCE",
                        0));
        // Uses the same updateAndLogin endpoint as updateProfile but sends just the conference id,
        // email and activation code, without token or profile fields.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference",
                    "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
            put("activation_code", activation_code);
        }};

        API.with(mContext)
                .query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Metoda obsługująca połączenie komunikacyjne z serwerem.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive,
                                                  final OnDataFailureListener onFail) {
        // Wraps the two listeners in one callback. Any exception or rejected result ends in
        // onFailure with code 404 and the event-code error message, so the caller cannot tell a
        // network error from a server refusal.
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs no exception and a non-null, non-empty result other than the
                // server's "Not found" answer. A valid payload containing that text still counts as
                // success.
                if (result != null && e == null && !result.equals("Not found") && !result.equals("")) {
                    // The raw response string is handed on unparsed; interpreting it is up to the
                    // listener.
                    onReceive.onDataReceived(result);
                } else
                    onFail.onFailure(
                            new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
            }
        };
    }
}
