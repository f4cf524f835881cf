package com.telrivik.android.app.vote;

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
     * Asks for the poll of one event, answered as {"id_poll", "question", "answers": [{"id_answer",
     * "answer"}]}, or "Not found" when the event has none.
     */
    public void getPoll(String idEvent, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_event", idEvent);
        API.with(mContext).query("dmsPolls/getForEvent", params, handleCallback(onReceive, onFail));
    }

    /**
     * The body is "true" when the vote was counted and "false" when it was not.
     */
    public void vote(String idPoll, String idAnswer, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_poll", idPoll);
        params.put("id_answer", idAnswer);
        API.with(mContext).query("dmsPolls/vote", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs no exception and a non-empty body without "Not found"; every other
                // outcome is a 404 with the event-code error text.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
