/*
 * Sends requests with form body parameters through Ion, and downloads files. The server's base URL
 * comes from a string resource. One shared instance holds the most recently passed Context, which
 * every request, preference read and content deletion uses. A reply containing "Authorization
 * required" triggers a token request. The new token is then stored and the original query
 * repeated. If no token is granted, the app logs out and empties its cached tables.
 */
package com.telrivik.android.utils.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class API {
    private Context mContext;

    /**
     * Double-checked locking on the volatile field creates one instance. Every call, the first
     * included, then rebinds it to the given context, so the last caller's context serves all
     * later requests.
     */
    public static API with(Context context){
        if (sInstance == null) {
            synchronized (API.class) {
                if (sInstance == null) {
                    sInstance = new API(context);
                }
            }
        }

        sInstance.mContext = context;

        return sInstance;
    }

    private API() {}

    private API(Context pContext) {
        mContext = pContext;
    }

    /**
     * Holds the future of the latest download only; each downloadFile call replaces it.
     */
    Future<File> mFile;

    private static volatile API sInstance;

    public void query(final String action, final Map<String,String> params, final FutureCallback<String> response){

        // action is appended with no separator added, so the resource value must end where an
        // action name can follow.
        String url = this.getAPIUrl()+action;

        Builders.Any.B ion = Ion.with(mContext)
                .load(url);

        this.setParams(ion,params);

        // The string reply goes through handleResponse, which may fetch a token and retry before
        // the caller's callback runs.
        ion.asString()
                .setCallback(this.handleResponse(response,action,params));
    }

    public void downloadFile(String url, FutureCallback<File> callback, String filePath){

        // The body is written to filePath, and the callback gets the file or the error unchanged.
        mFile = Ion.with(mContext)
                .load(url)
                .write(new File(filePath))
                .setCallback(this.handleDownloadResponse(callback));

    }



    private void setParams(Builders.Any.B ion, Map<String,String> params){
        // A null map is replaced by a new one. Otherwise the four fixed keys are written into the
        // caller's own map, replacing any values under those names.
        if(params==null){
            params = new HashMap<>();
        }
        // The token is read from preferences on each call. That is what lets the repeated query
        // carry the new token, though params still holds the old one.
        params.put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token",""));
        params.put("no_sleep","true");
        params.put("app_ver","1a");
        params.put("api_ver","2");

        for(Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            ion.setBodyParameter(key, value);
        }
    }

    private FutureCallback<String> handleResponse(final FutureCallback<String> response, final String action, final Map<String,String> params){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Token expired: fetch a new one and repeat the request
                if (result!=null && result.contains("Authorization required")){
                    // The caller's callback is not called here; getToken answers it later, except
                    // on the logout path, where it is never called.
                    API.this.getToken(response, action, params);
                } else {
                    response.onCompleted(e,result);
                }
            }
        };
    }

    private FutureCallback<File> handleDownloadResponse(final FutureCallback<File> response){
        return new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {

                response.onCompleted(e,result);


            }
        };
    }

    private void getToken(final FutureCallback<String> response, final String action, final Map<String,String> params){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        final Map<String, String> token_params = new HashMap<String,String>() {{
            // Missing preferences default to conference 0 and an open conference, in which case
            // only id_conference is sent.
            put("id_conference", String.valueOf(prefs.getLong("KEY_ID_CONFERENCE", 0)));

            if (!prefs.getBoolean("KEY_CONFERENCE_IS_OPEN", true)) {
                put("email", prefs.getString("user_email", ""));
                put("activation_code", prefs.getString("user_ac", ""));
            }
        }};


        // The token request itself goes through query, so it also gets the stored token, the fixed
        // fields and the Authorization check.
        this.query("SimpleAPI/getToken", token_params, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The token request failed: the caller gets the error
                if (e != null) {
                    response.onCompleted(e, null);
                    return;
                }

                // No token granted: log out and wipe all cached data
                if(Arrays.asList("","false").contains(result)){
                    // The bound context need not be an Activity (MainActivity.runLink binds its base context).
                    mContext.startActivity(new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // commit writes synchronously, so the preferences are already empty before the
                    // tables are cleared.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();

                    mContext.getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.RoomsEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
                    mContext.getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);

                    if(mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }

                    return;
                }

                String token = "";

                // If the token cannot be parsed, the caller gets the parse error and the query is
                // not repeated.
                try {
                    token = new JSONObject(result).getString("token");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    response.onCompleted(e1, null);
                    return;
                }

                // Stored with a synchronous commit before the repeat, because setParams reads the
                // token back from these preferences.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("token", token).commit();
                query(action,params,response);
            }
        });
    }

    private String getAPIUrl(){

        return mContext.getString(R.string.c_api_url);
    }
}
