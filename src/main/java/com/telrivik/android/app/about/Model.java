package com.telrivik.android.app.about;

import android.content.Context;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.utils.Screen;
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
     * Asks for the About data of the stored conference (KEY_ID_CONFERENCE), its image scaled to
     * the screen width as at the event-code login. The raw response body goes to onReceive.
     */
    public void getAbout(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Point dimens = Screen.getScreenDimensions(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
        params.put("images_conf[fx]", "sharpen:1;maxwh:1");
        params.put("images_conf[width]", String.valueOf(dimens.x));
        params.put("images_conf[height]", String.valueOf(dimens.x * 10));
        params.put("images_conf[quality]", "100");
        params.put("images_conf[type]", "2");
        API.with(mContext).query("dmsConferences/getOneById", params, handleCallback(onReceive, onFail));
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
