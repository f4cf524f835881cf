/*
 * Wraps the contest endpoints of the API helper. Each method builds a parameter map from the
 * stored conference id, a stored token and its own arguments, sends it through
 * API.with(...).query, and passes the reply to the listeners through a shared callback adapter.
 * Reads and answer submissions look up the token under different preference keys.
 */
package com.telrivik.android.app.competition;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * The width and height entries ask for the contest image to be sized to 500 by 500.
     */
    public void getContestInfo(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            // The conference id is a long in preferences; a missing value is sent as "0".
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("main_image_conf[width]","500");
            put("main_image_conf[height]","500");
        }};

        API.with(mContext).query("dmsContests/getForConference", params, handleCallback(onReceive, onFail));
    }

    /**
     * Carries the same two parameters as isClosed and differs only in the endpoint.
     */
    public void hasUserAnswered(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
        }};

        API.with(mContext).query("dmsContests/hasUserAnswered", params, handleCallback(onReceive, onFail));
    }

    public void isClosed(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
        }};

        API.with(mContext).query("dmsContests/isClosed", params, handleCallback(onReceive, onFail));
    }

    /**
     * Both answer calls use the sendAnswer endpoint; this one sends the answer as file_content.
     */
    public void sendFileAnswer(final String id_question, final String file, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("id_contests_question", id_question);
            // Answer submissions take their token from the profile-token key, not from "token" as
            // the read calls do.
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.sdm2016.PROFILE_TOKEN", ""));
            put("file_content", file);
        }};

        API.with(mContext).query("dmsContests/sendAnswer", params, handleCallback(onReceive, onFail));

    }

    /**
     * Sends a chosen option: the answer id goes under id_contests_questions_answer instead of
     * file_content.
     */
    public void sendRadioAnswer(final String id_question, final String id_answer, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("id_contests_question", id_question);
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.sdm2016.PROFILE_TOKEN", ""));
            put("id_contests_questions_answer", id_answer);
        }};

        API.with(mContext).query("dmsContests/sendAnswer", params, handleCallback(onReceive, onFail));

    }

    /**
     * Converts the async result into the listener pair, so each request ends in exactly one of
     * onDataReceived or onFailure.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A body is treated as success only when no exception came back, the body is
                // non-null and non-empty, and it does not contain "Not found".
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // Every failure, including a network exception, is reported as code 404 with
                    // the same localized message, and the exception itself is not passed on.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }

}
