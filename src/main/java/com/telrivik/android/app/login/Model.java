/*
 * Sends the login screen's server requests: finding a conference by entry code, checking
 * credentials, loading a user profile and asking for an activation-code reminder. Each method
 * builds a string parameter map and calls API.with(context).query with an endpoint path. The async
 * result goes through one of two adapters that turn FutureCallback into the app's listener pair.
 * Only enterConference parses its response into a Conference; the other three pass the raw
 * response text on. The only state is the Context used for the API, preferences, screen size and
 * error strings.
 */
package com.telrivik.android.app.login;

import android.content.Context;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.Screen;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;

    public Model(Context context) {
        this.mContext = context;
    }

    public void enterConference(String eventCode,
                                OnDataReceivedListener<Conference> onReceive,
                                OnDataFailureListener onFail) {
        // The image width is the screen width in pixels, and the height is ten times that, e.g.
        // 1080 gives 10800.
        Point dimens = Screen.getScreenDimensions(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("entry_code", eventCode);
        params.put("images_conf[fx]", "sharpen:1;maxwh:1");
        params.put("images_conf[width]", String.valueOf(dimens.x));
        params.put("images_conf[height]", String.valueOf(dimens.x*10));
        params.put("images_conf[quality]", "100");
        params.put("images_conf[type]", "2");
        API.with(mContext).query("dmsConferences/getByEntryCode",
                params, handleCallback(onReceive, onFail));
    }

    public void loginUser(long conferenceId, String email, String password,
                          OnDataReceivedListener<String> onReceive,
                          OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_conference", String.valueOf(conferenceId));
        params.put("email", email);
        params.put("activation_code", password);
        API.with(mContext).query("SimpleAPI/checkAuth", params, handleLoginCallback(onReceive, onFail));
    }

    public void getUserProfile(final String id_user, final String token,
                               OnDataReceivedListener<String> onReceive,
                               OnDataFailureListener onFail) {
        // The map is a double-brace anonymous HashMap subclass that captures this Model. The
        // conference id comes from preferences, defaulting to 0, and is turned into decimal text
        // by concatenation.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getLong("KEY_ID_CONFERENCE", 0));
            put("id_user", id_user);
            put("token", token);
            put("images_conf[width]", "300");
            put("images_conf[height]", "300");
        }};
        API.with(mContext).query("dmsUsers/getOneById", params, handleLoginCallback(onReceive, onFail));
    }

    public void remindPassword(long conferenceId, String email, OnDataReceivedListener<String> onReceive,
                               OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();

        params.put("id_conference", String.valueOf(conferenceId));
        params.put("email", email);
        API.with(mContext).query("dmsUsers/getActivationCode", params, handleLoginCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<Conference> onReceive,
                                                  final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A failure is reported only when there is an exception and no result. A
                // case-sensitive "Not found" in the body becomes a 404 error with the event-code
                // message. Every other case goes to ConferenceParser.
                if (e != null && result == null) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(HttpURLConnection.HTTP_INTERNAL_ERROR,
                            mContext.getString(R.string.c_general_network_error)));
                } else
                if (result != null && result.contains("Not found") ) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(HttpURLConnection.HTTP_NOT_FOUND,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                } else {
                    ConferenceParser parser = new ConferenceParser();
                    onReceive.onDataReceived(parser.parse(result));
                }
            }
        };
    }

    private FutureCallback<String> handleLoginCallback(final OnDataReceivedListener<String> onReceive,
                                                       final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The "Unable to resolve host" message is checked first and reported as 500 with
                // the network message. Any other exception without a result becomes code 444 with
                // the unknown-error message. Otherwise the raw result is forwarded as it is,
                // including server texts such as "false".
                if (e != null && e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(HttpURLConnection.HTTP_INTERNAL_ERROR,
                            mContext.getString(R.string.c_general_network_error)));
                } else if (e != null && result == null) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(444,
                            mContext.getString(R.string.c_lu_unknown_error)));
                } else {
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
