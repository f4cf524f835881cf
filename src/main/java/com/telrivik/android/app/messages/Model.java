/*
 * Wraps the dmsMessages endpoints. Each method packs its arguments into string parameters and
 * queries through API.with, and one shared callback turns the response into the raw body for the
 * success listener or an Error for the failure listener. The single instance's context is replaced
 * on every with call, so a request runs with the context from the latest with.
 */
package com.telrivik.android.app.messages;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The messages between the token's user and another attendee (the partner).
 */
public class Model {

    /**
     * Created lazily on the first with call and kept for the life of the process.
     */
    private static Model sInstance;
    private Context mContext;

    /**
     * As API.with: one shared instance, bound to the caller's context on every call.
     */
    public static Model with(Context context) {
        if (sInstance == null) {
            sInstance = new Model();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * Sends an empty parameter map; nothing here narrows the threads returned.
     */
    public void getThreads(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsMessages/getThreads", new HashMap<String, String>(), handleCallback(onReceive, onFail));
    }

    /**
     * The last limit messages exchanged with the partner.
     */
    public void getMessages(long idPartner, int limit, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // Numbers travel as decimal strings, e.g. partner 42 and limit 20 become "42" and "20".
        params.put("id_partner", String.valueOf(idPartner));
        params.put("limit", String.valueOf(limit));
        API.with(mContext).query("dmsMessages/getMessages", params, handleCallback(onReceive, onFail));
    }

    public void markAsRead(long idPartner, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_partner", String.valueOf(idPartner));
        API.with(mContext).query("dmsMessages/markAsRead", params, handleCallback(onReceive, onFail));
    }

    public void sendMessage(long idPartner, String message, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // For sending, the server's key for the partner is id_receiver, not id_partner as in the
        // other calls.
        params.put("id_receiver", String.valueOf(idPartner));
        params.put("message", message);
        API.with(mContext).query("dmsMessages/send", params, handleCallback(onReceive, onFail));
    }

    public void deleteConversation(String idConversation, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // The conversation id is a String and is sent unchanged.
        params.put("id_conversation", idConversation);
        API.with(mContext).query("dmsMessages/deleteConversation", params, handleCallback(onReceive, onFail));
    }

    /**
     * All five endpoints use this callback, so they report success and failure in the same way.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs no exception and a non-empty body without "Not found"; every other
                // outcome is a 404 with the event-code error text.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // A body of "Not found", an empty body and a network exception all end here as
                    // Error(404, event-code text); the exception itself is not passed on.
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
