/*
 * Requests the speaker list from the dmsSpeakers/getAll API endpoint, asking for images bounded by
 * the display width. It passes the raw response string to one of two listeners. A response counts
 * as a success only when there is no exception and the string is non-null, non-empty and does not
 * contain Not found. Everything else goes to the failure listener.
 */
package com.telrivik.android.app.speakers;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;

    public Model(Context c) {
        this.mContext = c;
    }

    public void getSpeakers(final OnDataReceivedListener<String> onReceive,
            final OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<>();
        params.put("images_conf[width]",
                String.valueOf(Utils.getDisplayWidth(mContext)));
        // The height is also set from the display width, so the requested bounding box is square.
        params.put("images_conf[height]",
                String.valueOf(Utils.getDisplayWidth(mContext)));
        params.put("images_conf[fx]", "maxwh:1;keepratio:1");

        API.with(mContext).query("dmsSpeakers/getAll", params,
                handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(
            final OnDataReceivedListener<String> onReceive,
            final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                // Every kind of failure, including exceptions, reaches onFail as the same error
                // with code 404 and one localized message.
                if (result != null
                        && e == null
                        && !result.contains("Not found")
                        && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext
                            .getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
