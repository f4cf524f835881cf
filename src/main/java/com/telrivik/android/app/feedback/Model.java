/*
 * Posts the user's feedback to the server. sendFeedback puts the text under the single "message"
 * parameter of the dmsFeedback/send query, and handleCallback turns Ion's completion into exactly
 * one call to onReceive or onFail.
 */
package com.telrivik.android.app.feedback;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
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
     * Sends the user's feedback text. The raw response body goes to onReceive.
     */
    public void sendFeedback(String message, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        API.with(mContext).query("dmsFeedback/send", params, handleCallback(onReceive, onFail));
    }

    /**
     * The listeners are final because the callback runs after sendFeedback has returned; both must
     * be non-null.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs no exception and a non-empty body that does not contain "Not
                // found".
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // Any other outcome, a network error included, becomes code 404 with the
                    // feedback error text, which the dialog shows as it is.
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_feedback_error)));
                }
            }
        };
    }
}
