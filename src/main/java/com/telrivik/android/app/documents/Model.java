/*
 * Fetches the full document list from the server. getDocuments sends the dmsDocuments/getAll query
 * with no parameters, and handleCallback turns Ion's completion into exactly one call: the raw
 * body to onReceive, or an Error to onFail.
 */
package com.telrivik.android.app.documents;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;

public class Model {

    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    public void getDocuments(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsDocuments/getAll", new HashMap<String, String>(), handleCallback(onReceive, onFail));
    }

    /**
     * The listeners are final because the returned callback runs after getDocuments has returned;
     * neither is null-checked, so callers must pass both.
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
                    // A failed request and a "Not found" body look the same to the caller: code
                    // 404 and one fixed message.
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
