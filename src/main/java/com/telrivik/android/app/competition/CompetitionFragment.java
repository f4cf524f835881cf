/*
 * Runs the contest landing screen. It hides its content, fetches the contest record through Model,
 * copies every field into the default SharedPreferences and mirrors the question list into the
 * content provider. It then reads those values back to choose which text and controls to show, and
 * a closed or already-answered contest sends the user on to the summary question screen.
 * Navigation goes through the hosting activity, which must implement FragmentManagerListener.
 * Network callbacks can arrive after the fragment is detached, so each one returns early when
 * getActivity() is null.
 */
package com.telrivik.android.app.competition;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionFragment extends Fragment {

    /**
     * Keys into the default SharedPreferences, where the contest response is stored;
     * CompetitionLogin writes CONTEST_HAS_USER_ANSWERED through the same key, so renaming one
     * changes what both classes read.
     */
    public static final String CONTEST_ID = "CONTEST_ID";
    public static final String CONTEST_TITLE = "CONTEST_TITLE";
    public static final String CONTEST_DESCRIPTION = "CONTEST_DESCRIPTION";
    public static final String CONTEST_HAS_USER_ANSWERED = "CONTEST_HAS_USER_ANSWERED";
    public static final String CONTEST_IS_CLOSED = "CONTEST_IS_CLOSED";
    public static final String CONTEST_STATUS = "CONTEST_STATUS";
    public static final String CONTEST_CLOSED_DESCRIPTION = "CONTEST_CLOSED_DESCRIPTION";
    public static final String CONTEST_OUTCOME_DESCRIPTION = "CONTEST_OUTCOME_DESCRIPTION";
    public static final String CONTEST_NOT_STARTED_DESCRIPTION = "CONTEST_NOT_STARTED_DESCRIPTION";
    public static final String CONTEST_RULES_URL = "CONTEST_RULES_URL";
    public static final String CONTEST_IMAGE_URL = "CONTEST_IMAGE_URL";
    public static final String CONTEST_IMAGE_ORIGINAL_SIZE = "CONTEST_IMAGE_ORIGINAL_SIZE";
    /**
     * Captured once when the view is built; the button handler branches on this value, so a login
     * that happens later is only seen after the view is recreated.
     */
    private Boolean logged = false;
    /**
     * Set in onAttach and used for every screen change made here and in the response callbacks.
     */
    private FragmentManagerListener mFMListener;
    private AppCompatSpinner spinner;
    /**
     * Both containers start INVISIBLE in createViews; the data callbacks reveal mContent in every
     * parsed case, but reveal mAll only for NOT_STARTED, or for STARTED or CLOSED when the user is
     * not sent on to the summary.
     */
    private ScrollView mAll;
    private LinearLayout mContent;
    private String mTitle;
    private String mRules;
    private String mCloseInfo;
    private String mDescription;
    private String mDescriptionNotStarted;
    private String mCompetitionClosed;
    private String mCompetitionCompleted;
    private String mLogoUrl;
    private String mCompetitionStatus;
    private TextView mCompetitionHeader;
    private TextView mCompetitionInfo;
    private TextView mCompetitionTitle;
    private TextView mCompetitionRules;
    private Button mCompetitionBtn;
    private ImageView mLogo;

    public CompetitionFragment() {
    }

    /**
     * Fails fast while attaching if the host cannot take navigation requests, rather than failing
     * later inside a click or a network callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name so the failing host can be identified in the
            // crash.
            throw new ClassCastException(activity.toString()
                    + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_competition, container, false);
        // The spinner belongs to the activity's toolbar, not to this layout, so it is looked up on
        // the activity; onActivityCreated hides it.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        createViews(view);
        return view;
    }

    private void createViews(ViewGroup view) {

        SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

        // Reads the login state before the listeners are attached, because the button handler and
        // the button label below both depend on it.
        logged = User.isLogged(getActivity());
        mAll = (ScrollView) view.findViewById(R.id.joinContainer);
        mContent = (LinearLayout) view.findViewById(R.id.content);
        mCompetitionHeader = (TextView) view.findViewById(R.id.competitionHeader);
        mCompetitionTitle = (TextView) view.findViewById(R.id.competitionTitle);
        mCompetitionInfo = (TextView) view.findViewById(R.id.competitionInfo);
        mLogo = (ImageView) view.findViewById(R.id.competitionLogo);
        mCompetitionRules = (TextView) view.findViewById(R.id.competitionLegal);
        mCompetitionBtn = (Button) view.findViewById(R.id.competitionBtn);

        mCompetitionRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegal();
            }
        });

        mCompetitionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes to the questions with a back-stack entry; anyone else is
                // sent to the contest login, which replaces this screen without one.
                if (logged) {
                    runCompetition();
                } else {
                    logUser();
                }
            }
        });

        if (logged){
            mCompetitionBtn.setText(getString(R.string.c_competition_button_signed));
        }

        Log.d("!XD","CONTEST_RULES_URL");

        // The rules link is shown only if the URL stored by an earlier fetch contains "http"; on a
        // first run the stored value is empty, so the link stays hidden.
        if (pref.getString(CONTEST_RULES_URL, "").contains("http"))
            mCompetitionRules.setVisibility(View.VISIBLE);
        else
            mCompetitionRules.setVisibility(View.GONE);

        // Keeps the screen blank until getFreshContestData decides which texts and controls apply.
        mContent.setVisibility(View.INVISIBLE);
        mAll.setVisibility(View.INVISIBLE);
        // The logo comes from the image URL saved by an earlier fetch; the fetch in this pass
        // stores a new URL but does not reload the image.
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_IMAGE_URL", ""), mLogo);
    }

    /**
     * Replaces the title, header and button with the closed-contest text; mCloseInfo is only
     * filled by getDataFromSharedPreferences, so it holds text only after a contest response has
     * been handled.
     */
    private void showClosedContestInfo(){
        mCompetitionBtn.setVisibility(View.INVISIBLE);
        mCompetitionBtn.setVisibility(View.INVISIBLE);
        mCompetitionTitle.setVisibility(View.INVISIBLE);
        mCompetitionHeader.setVisibility(View.INVISIBLE);
        mCompetitionInfo.setVisibility(View.VISIBLE);
        mCompetitionInfo.setText(mCloseInfo);
    }

    /**
     * mRules is also filled by getDataFromSharedPreferences, so a tap before the first response
     * arrives does nothing.
     */
    private void showLegal(){
        if (mRules != null && !mRules.isEmpty()) {
            Uri uri = Uri.parse(mRules);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Pushed onto the back stack so that Back returns to this landing screen.
     */
    private void runCompetition(){
        mFMListener.replaceWithFragmentAndAddToBS(new CompetitionQuestionFragment());
    }

    private void logUser(){
        mFMListener.replaceWithFragment(new CompetitionLogin());
    }

    /**
     * The toolbar spinner is hidden while this screen shows, and the contest fetch starts once the
     * host activity exists, because the callbacks use getActivity().
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spinner.setVisibility(View.INVISIBLE);
        getFreshContestData();
    }

    /**
     * Asks the server whether the contest is closed. A closed contest shows the closing text and
     * stores "1" under CONTEST_IS_CLOSED, which updateView treats as closed; an open one goes on
     * to the answered check in isAvalible.
     */
    private void isClosed() {
        Model model = new Model(getActivity());

        OnDataReceivedListener<String> onIsClosedReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) {
                    return;
                }
                JSONObject object;
                // A body that is not a JSON object, or one without "is_closed", ends the callback
                // without changing the screen.
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                try {
                    Boolean closed = object.getBoolean("is_closed");
                    if (closed) {
                        showClosedContestInfo();
                        // The closed branch reveals mContent but leaves mAll at its earlier
                        // visibility.
                        mContent.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putString(CONTEST_IS_CLOSED, "1").apply();
                    } else
                        isAvalible();

                } catch (JSONException ignore) {
                }
            }
        };

        OnDataFailureListener onIsClosedFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                //TODO: czy tu coś być ma? uh.
            }
        };

        model.isClosed(onIsClosedReceived, onIsClosedFailed);
    }

    /**
     * Checks whether the current user has already answered. A user who has is sent to the summary
     * screen with a back-stack entry and the flag "true" is stored; otherwise the full contest
     * record is fetched again.
     */
    private void isAvalible() {

        final OnDataFailureListener onAvalibleFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                //TODO: czy tu coś być ma? uh.
            }
        };

        final OnDataReceivedListener<String> onAvalibleReceived = new OnDataReceivedListener<String>() {
                    @Override
                    public void onDataReceived(String data) {
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("isAvalible",data);

                        JSONObject object;
                        try {
                            object = new JSONObject(data);
                        } catch (JSONException e) {
                            return;
                        }
                        try {
                            // getBoolean accepts a JSON boolean or the strings "true" and "false";
                            // any other value throws and the callback silently does nothing.
                            Boolean has_user_answered = object.getBoolean("has_user_answered");
                            Log.d("isAvalible",""+has_user_answered);
                            if (has_user_answered){
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putString(CONTEST_HAS_USER_ANSWERED, "true").apply();
                                    mFMListener.replaceWithFragmentAndAddToBS(CompetitionQuestionFragment
                                            .newInstance("summary"));
                            }else {
                                getFreshContestData();
                            }

                        } catch (JSONException ignore) {

                        }
                    }
                };

        Model model = new Model(getActivity());

        model.hasUserAnswered(onAvalibleReceived,onAvalibleFailed);
    }

    /**
     * Fetches the full contest record. It persists every field and refreshes the question table,
     * then chooses the layout from the stored status.
     */
    private void getFreshContestData() {
        OnDataFailureListener onContestFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                //TODO: czy tu coś być ma? uh.
            }
        };

        OnDataReceivedListener<String> onContestReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);

                    SharedPreferences contest_details = PreferenceManager.getDefaultSharedPreferences(getActivity());

                    // Each getString throws when its key is absent, and apply only runs at the end
                    // of the chain, so one missing field means nothing is stored and the catch
                    // below leaves the screen hidden.
                    contest_details.edit().putLong(CONTEST_ID, json.getLong("id_contest"))
                            .putString(CONTEST_DESCRIPTION, json.getString("description"))
                            .putString(CONTEST_TITLE, json.getString("title"))
                            .putString(CONTEST_HAS_USER_ANSWERED, json.getString("has_user_answered"))
                            .putString(CONTEST_IS_CLOSED, json.getString("is_closed"))
                            .putString(CONTEST_STATUS, json.getString("status"))
                            .putString(CONTEST_CLOSED_DESCRIPTION, json.getString("closed_description"))
                            .putString(CONTEST_OUTCOME_DESCRIPTION, json.getString("outcome_description"))
                            .putString(CONTEST_NOT_STARTED_DESCRIPTION, json.getString("not_started_description"))
                            .putString(CONTEST_RULES_URL, json.getString("rules_url"))
                            .putString(CONTEST_IMAGE_URL, json.getString("image_url"))
                            .putString(CONTEST_IMAGE_ORIGINAL_SIZE, json.getString("image_original_size")).apply();

                    // When the question list is non-empty, the whole question table is cleared
                    // first, so it ends up holding only the questions in this response.
                    if (json.has("questions")) {
                        JSONArray questions = json.getJSONArray("questions");

                        String[] questionIds = new String[questions.length()];

                        if (questions.length() > 0) {
                            getActivity().getContentResolver().delete(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null);
                        }

                        // After that clear the count is normally zero, so each question is
                        // inserted directly; the update-then-insert path in updateOrInsert is used
                        // only when rows are still present.
                        Cursor cursor = getActivity().getContentResolver().query(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null, null, null);

                        boolean questions_empty;
                        if (cursor.getCount() == 0) {
                            questions_empty = true;
                        } else {
                            questions_empty = false;
                        }
                        cursor.close();

                        // questionIds collects the ids for the answer cleanup below. For ids "7"
                        // and "9" the clause becomes "id_contests_question NOT LIKE ? AND
                        // id_contests_question NOT LIKE ?" with args {"7","9"}, so only answers
                        // whose question id matches neither survive.
                        for (int i = 0; i < questions.length(); i++) {
                            manageQuestion(questions.getJSONObject(i), questions_empty);
                            questionIds[i] = questions.getJSONObject(i).getString("id_contests_question");
                        }

                        // Remove stored answers that belong to questions no longer in the contest
                        getActivity().getContentResolver().delete(TelrivikContract.AnswersEntry.CONTENT_URI,TextUtils.join(" AND ", Collections.nCopies(questions.length(), "id_contests_question NOT LIKE ?")), questionIds);
                    }

                    final SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());

                    // The values are read back from preferences rather than from json; apply has
                    // already updated the in-memory preferences, so they hold the data just
                    // received.
                    mCompetitionClosed = pref.getString(CONTEST_IS_CLOSED, "");
                    mCompetitionCompleted = pref.getString(CONTEST_HAS_USER_ANSWERED, "");
                    mCompetitionStatus= pref.getString(CONTEST_STATUS, "");

                    getDataFromSharedPreferences();

                    // NOT_STARTED shows the not-started text with the button hidden. STARTED and
                    // CLOSED go through updateView. Any other status leaves mAll invisible, so
                    // only mContent is revealed.
                    if (mCompetitionStatus.equals("NOT_STARTED")) {
                        setDataForNotStarted();
                        mAll.setVisibility(View.VISIBLE);
                        mCompetitionBtn.setVisibility(View.INVISIBLE);
                    } else if (mCompetitionStatus.equals("STARTED") || mCompetitionStatus.equals("CLOSED")) {
                        // Texts are set first so they are in place if updateView keeps the user on
                        // this screen.
                        setData();
                        updateView();
                    }

                    mContent.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    // A parse or storage error is only logged, so mContent and mAll keep their
                    // current visibility.
                    e.printStackTrace();
                }

            }
        };

        Model model = new Model(getActivity());
        model.getContestInfo(onContestReceived, onContestFailed);

    }

    /**
     * Uses the pre-start description instead of the main one.
     */
    private void setDataForNotStarted() {
        mCompetitionTitle.setText(mTitle);
        mCompetitionInfo.setText(mDescriptionNotStarted);
    }

    private void setData() {
        mCompetitionTitle.setText(mTitle);
        mCompetitionInfo.setText(mDescription);
    }

    /**
     * Example: closed "1" goes to the summary, and so does closed "0" with answered "true"; any
     * other pair reveals the landing view. This summary replacement adds no back-stack entry,
     * unlike the one in isAvalible.
     */
    private void updateView() {
        if ((mCompetitionClosed.equals("1")) || (mCompetitionCompleted.equals("true"))) {
            mFMListener.replaceWithFragment(CompetitionQuestionFragment.newInstance("summary"));
        } else {
            mAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies one question into provider columns of the same names. The answers array is stored as
     * its JSON text, and as the literal string "null" when the key is absent or JSON null.
     */
    private void manageQuestion(JSONObject jsonObject, boolean toAdd) throws JSONException {

        ContentValues question = new ContentValues();

        question.put("id_contests_question", jsonObject.getString("id_contests_question"));
        question.put("question", jsonObject.getString("question"));
        question.put("type", jsonObject.getString("type"));
        question.put("image_url", jsonObject.getString("image_url"));
        question.put("answers", !jsonObject.isNull("answers") ? jsonObject.getJSONArray("answers").toString() : "null");

        // The LIKE match on the question id selects the row to update when the question is not
        // inserted directly.
        updateOrInsert(toAdd, TelrivikContract.QuestionsEntry.CONTENT_URI, question, "id_contests_question LIKE ? ",
                new String[]{jsonObject.getString("id_contests_question")});
    }

    /**
     * With toAdd set, a row is inserted without checking for a duplicate; otherwise an update is
     * tried first and an insert follows only if no row matched.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues values, String whereClause, String[] args) {
        if (toAdd) {
            getActivity().getContentResolver().insert(uri, values);
        } else {
            int updated_rows_count = getActivity().getContentResolver().update(uri, values, whereClause, args);
            if (updated_rows_count == 0) {
                getActivity().getContentResolver().insert(uri, values);
            }
        }
    }

    /**
     * Missing keys fall back to empty strings, so the texts become blank rather than null once
     * this has run.
     */
    private void getDataFromSharedPreferences(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTitle = preferences.getString(CONTEST_TITLE, "");
        mDescription = preferences.getString(CONTEST_DESCRIPTION, "");
        mDescriptionNotStarted = preferences.getString(CONTEST_NOT_STARTED_DESCRIPTION, "");
        mCloseInfo = preferences.getString(CONTEST_CLOSED_DESCRIPTION, "");
        mRules = preferences.getString(CONTEST_RULES_URL, "");
        mLogoUrl = preferences.getString(CONTEST_IMAGE_URL, "");
        mCompetitionCompleted = preferences.getString(CONTEST_HAS_USER_ANSWERED, "");
    }
}
