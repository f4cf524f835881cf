/*
 * Adapts the shared login screen for the contest. After authorization it asks the server whether
 * this user has already answered and records "true" or "false" under the key CompetitionFragment
 * reads, then opens the question screen.
 */
package com.telrivik.android.app.competition;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.user.UserLoginFragment;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionLogin extends UserLoginFragment {

    public CompetitionLogin() {
    }

    /**
     * Keeps the base layout and only relabels the linked-login button and clears the greeting
     * text.
     */
    @Override
    public void createView(View view) {
        super.createView(view);
        mLoginLinkedBtn.setText(getResources().getString(R.string.c_competition_linked));
        mHelloTV.setText("");
    }

    /**
     * The base class calls this once login succeeds; the answered state is refreshed before any
     * question screen opens.
     */
    @Override
    public void authorizationCompleted() {
        isAvalible();
    }

    private void isAvalible() {

        Model model = new Model(getActivity());

        model.hasUserAnswered(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(data);

                    // The stored flag is "true" only for that exact string (getString turns a JSON
                    // boolean true into "true"); any other value stores "false".
                    if (object.getString("has_user_answered").equals("true")) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "true").apply();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "false").apply();
                    }
                } catch (JSONException e) {
                }

                // Runs even when the body fails to parse, in which case the stored flag keeps its
                // previous value; no back-stack entry is added.
                mFMListener.replaceWithFragment(new CompetitionQuestionFragment());

            }
        }, new OnDataFailureListener() {
                    @Override
                    public void onFailure(com.telrivik.android.utils.api.Error error) {
                        // On failure the user stays on the login screen and sees the error's
                        // message as a toast.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Registration is pushed onto the back stack, so Back returns to this login screen.
     */
    @Override
    public void register() {
        mFMListener.replaceWithFragmentAndAddToBS(new CompetitionRegister());
    }
}
