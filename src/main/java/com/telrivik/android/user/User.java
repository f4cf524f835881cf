/*
 * Holds the preference key names for the signed-in user's profile and static helpers that read or
 * clear them. Login state, user id and token are all read from default shared preferences. logout
 * deletes the rows of the users content provider and sends an analytics screen hit. It then
 * removes the profile keys and asks Model for a new token, which it stores under "token" for
 * getToken and Model to read later. showLogoutAlert only asks for confirmation and runs the given
 * Runnable, and it does not call logout itself.
 */
package com.telrivik.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final String LINKEDIN_FIELDS = "id,first-name,last-name,headline,picture-urls::(original),public-profile-url,email-address,positions,educations,summary";
    /**
     * Every key shares one prefix. Changing a string makes values saved under the old one
     * unreachable, though they stay in the preference file.
     */
    public static final String PROFILE_TOKEN = "com.telrivik.android.sdm2016.PROFILE_TOKEN";
    public static final String PROFILE_UPL = "com.telrivik.android.sdm2016.PROFILE_UPL";
    public static final String PROFILE_ID = "com.telrivik.android.sdm2016.PROFILE_ID";
    public static final String PROFILE_FIRSTNAME = "com.telrivik.android.sdm2016.PROFILE_FIRSTNAME";
    public static final String PROFILE_LASTNAME = "com.telrivik.android.sdm2016.PROFILE_LASTNAME";
    public static final String PROFILE_HEADLINE = "com.telrivik.android.sdm2016.PROFILE_HEADLINE";
    public static final String PROFILE_COMPANY_POSITION = "com.telrivik.android.sdm2016.PROFILE_COMPANY_POSITION";
    public static final String PROFILE_COMPANY_NAME = "com.telrivik.android.sdm2016.PROFILE_COMPANY_NAME";
    public static final String LINKEDIN_COMPANY_POSITION = "com.telrivik.android.sdm2016.LINKEDIN_COMPANY_POSITION";
    public static final String LINKEDIN_COMPANY_NAME = "com.telrivik.android.sdm2016.LINKEDIN_COMPANY_NAME";
    public static final String LINKEDIN_HEADLINE = "com.telrivik.android.sdm2016.LINKEDIN_HEADLINE";
    public static final String PROFILE_OFFICE = "com.telrivik.android.sdm2016.PROFILE_OFFICE";
    public static final String PROFILE_PHONE = "com.telrivik.android.sdm2016.PROFILE_PHONE";
    public static final String PROFILE_DESCRIPTION = "com.telrivik.android.sdm2016.PROFILE_DESCRIPTION";
    public static final String LINKEDIN_DESCRIPTION = "com.telrivik.android.sdm2016.LINKEDIN_DESCRIPTION";
    public static final String PROFILE_EXPIRIENCE = "com.telrivik.android.sdm2016.PROFILE_EXPIRIENCE";
    public static final String LINKEDIN_EXPERIENCE = "com.telrivik.android.sdm2016.LINKEDIN_EXPERIENCE";
    public static final String PROFILE_EDUCATION = "com.telrivik.android.sdm2016.PROFILE_EDUCATION";
    public static final String LINKEDIN_EDUCATION = "com.telrivik.android.sdm2016.LINKEDIN_EDUCATION";
    public static final String PROFILE_COUNTRY_CODE = "com.telrivik.android.sdm2016.PROFILE_COUNTRY_CODE";
    public static final String PROFILE_COUNTRY_NAME = "com.telrivik.android.sdm2016.PROFILE_COUNTRY_NAME";
    public static final String PROFILE_EMAIL = "com.telrivik.android.sdm2016.PROFILE_EMAIL";
    public static final String LINKEDIN_EMAIL = "com.telrivik.android.sdm2016.LINKEDIN_EMAIL";
    public static final String PROFILE_ACTIVATIONCODE = "com.telrivik.android.sdm2016.PROFILE_ACTIVATIONCODE";
    public static final String PROFILE_IMAGE_URL = "com.telrivik.android.sdm2016.PROFILE_IMAGE_URL";
    public static final String LINKEDIN_ID = "com.telrivik.android.sdm2016.LINKEDIN_ID";
    public static final String LINKEDIN_NAME = "com.telrivik.android.sdm2016.LINKEDIN_NAME";
    public static final String LINKEDIN_LASTNAME = "com.telrivik.android.sdm2016.LINKEDIN_LASTNAME";
    /**
     * The stored string ends in LINKEDIN_URL rather than the constant's name, and only the string
     * has to match saved data.
     */
    public static final String LINKEDIN_PHOTO_URL = "com.telrivik.android.sdm2016.LINKEDIN_URL";
    public static final String PROFILE_LOGIN = "com.telrivik.android.sdm2016.PROFILE_LOGIN";

    // the method allow to execute onConfirm method when ok button clicked
    public static void showLogoutAlert(final Context context, final Runnable onConfirm) {
        // AlertDialog needs a context that can show windows, so an Activity is expected. The
        // dialog is shown at once and the method returns without waiting for a choice.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.c_logout_confirm))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The No button does nothing beyond the dialog's own dismissal, so onConfirm
                    // is not run.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public static String getId(Context context)
    {
        // Returns an empty string, not null, when no id is saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(User.PROFILE_ID, "");
    }

    public static void logout(final Context context)
    {
        Cursor users = context.getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, null, null, null);
        // Rows are deleted only when the query found some, and the cursor is closed after the
        // check either way.
        if (users.getCount() > 0) {
            context.getContentResolver().delete(TelrivikContract.UsersEntry.CONTENT_URI, null, null);
        }
        users.close();

// GA Analitic
        Tracker t = App.getGaTracker();
        // The screen name is set on the shared tracker before the hit is built, so this hit and
        // later hits from the same tracker carry it.
        t.setScreenName("Android: Logout");
        t.send(new HitBuilders.AppViewBuilder().build());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // apply() writes in the background. Removing activation code, email, PROFILE_ID and
        // LINKEDIN_ID makes isLogged return false. Keys not listed here survive logout, such as
        // the "token" entry, company name and position, phone, office and country.
        pref.edit().remove("easy_linked_in_access_token")
                .remove(PROFILE_FIRSTNAME)
                .remove(PROFILE_LASTNAME)
                .remove(PROFILE_HEADLINE)
                .remove(PROFILE_DESCRIPTION)
                .remove(PROFILE_ACTIVATIONCODE)
                .remove(PROFILE_IMAGE_URL)
                .remove(PROFILE_EMAIL)
                .remove(PROFILE_ID)
                .remove(LINKEDIN_NAME)
                .remove(LINKEDIN_LASTNAME)
                .remove(LINKEDIN_EMAIL)
                .remove(LINKEDIN_ID)
                .remove(LINKEDIN_COMPANY_NAME)
                .remove(LINKEDIN_COMPANY_POSITION)
                .remove(LINKEDIN_HEADLINE)
                .remove(LINKEDIN_DESCRIPTION)
                .remove(LINKEDIN_PHOTO_URL)
                .remove(LINKEDIN_EXPERIENCE)
                .remove(LINKEDIN_EDUCATION)
                .remove(PROFILE_EDUCATION)
                .remove(PROFILE_EXPIRIENCE)
                .remove("CONTEST_HAS_USER_ANSWERED")
                .apply();

        // The new token is requested only after the profile keys are cleared, and the old "token"
        // entry stays until the reply replaces it.
        Model model = new Model(context);
        model.getNewToken(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    // The reply must be a JSON object with a string token field. If parsing fails,
                    // the exception is printed and the stored token is left unchanged.
                    String token = new JSONObject(data).getString("token");
                    // commit() writes synchronously, so the new token is saved before the log line
                    // runs.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", token).commit();

                    Log.d("User getNewToken", "token received");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error e) {

            }
        });
    }

    public static Boolean isLogged(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Login counts when either pair is saved: activation code with email, or the LINKEDIN_ID
        // value with the user id. For example, an empty email with both ids set still yields true.
        Boolean is_logged = false;

        if(!pref.getString(PROFILE_ACTIVATIONCODE, "").isEmpty() && !pref.getString(PROFILE_EMAIL, "").isEmpty()) {
            is_logged = true;
        } else if (!pref.getString(LINKEDIN_ID,"").isEmpty() && !pref.getString(PROFILE_ID,"").isEmpty()) {
            is_logged = true;
        }

        return is_logged;
    }

    public static String getToken(Context context)
    {
        // Returns an empty string when no token is saved. This is the key that Model sends as the
        // token parameter and that logout overwrites.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
    }
}
