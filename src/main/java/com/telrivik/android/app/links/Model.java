/*
 * Requests every link from the server with the token kept in default shared preferences, and
 * passes the raw response text to the receive listener, or a 404 error with a localized message to
 * the failure listener.
 */
package com.telrivik.android.app.links;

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

    public void getAll(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // A missing token is sent as an empty string rather than left out of the request.
        String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", "");
        params.put("token", token);
        API
                .with(mContext)
                .query("dmsLinks/getAll", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
            	// An exception, a null or empty body, or a body containing "Not found" all go to
            	// the failure listener, so the receive listener only ever sees non-empty text
            	// without that phrase.
            	if(result!=null&&e==null&&!result.contains("Not found")&&!result.equals("")){
            		onReceive.onDataReceived(result);
            	} else {
            		onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
            	}
            }
        };
    }
}
