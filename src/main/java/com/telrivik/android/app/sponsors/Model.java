/*
 * Requests the sponsor list from the server and turns the answer into a call on one of two
 * listeners. getSponsors sends the query with its image size parameters, and handleCallback
 * decides between the success listener with the raw body and the failure listener with a fixed
 * error.
 */
package com.telrivik.android.app.sponsors;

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
     * Asks for all sponsors with images scaled to fit 500 by 500.
     */
    public void getSponsors(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // The keys use bracket names and are sent as given in the query's parameter map; a fresh
        // map is made on each call.
        Map<String, String> params = new HashMap<>();
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        params.put("images_conf[fx]", "maxwh:1");
        // The answer arrives later through the callback, so getSponsors returns before any
        // listener runs.
        API.with(mContext).query("dmsSponsors/getAll", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs no exception and a non-empty body without "Not found"; every other
                // outcome is a 404 with the event-code error text.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    // The body goes on unparsed; the listener has to read it.
                    onReceive.onDataReceived(result);
                } else {
                    // The exception, if any, is dropped here, so a listener cannot tell a network
                    // failure from an empty or "Not found" answer.
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
