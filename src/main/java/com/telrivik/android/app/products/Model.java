package com.telrivik.android.app.products;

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


    public Model(Context mContext) {
        this.mContext = mContext;
    }

    public void getProducts(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<>();
        params.put("images_conf[width]", "800");
        params.put("images_conf[height]", "600");
        params.put("images_conf[fx]", "maxwh:1");
        API.with(mContext).query("dmsProducts/getAll", params, handleCallback(onReceive, onFail));

    }


    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
