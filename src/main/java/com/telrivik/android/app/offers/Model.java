package com.telrivik.android.app.offers;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;


    public Model(Context mContext) {
        this.mContext = mContext;
    }

    public void getOffers(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<>();
        params.put("images_conf[width]", "600");
        params.put("images_conf[height]", "600");
        params.put("images_conf[fx]", "maxwh:1");
        API.with(mContext).query("dmsOffers/getAll", params, handleCallback(onReceive, onFail));

    }


    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new Error(404, mContext.getString(R.string.c_general_loading_error)));
                }
            }
        };
    }
    private FutureCallback<File> handleDownloadCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        return new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                if (result != null && e == null) {
                    onReceive.onDataReceived(result.getAbsolutePath());

                } else {
                    onFail.onFailure(new Error(666, mContext.getString(R.string.c_document_download_error)));
                }
            }
        };
    }
}
