/*
 * Walks one cursor of contest questions from the content provider, one row per screen.
 * showQuestion fills the views from the current row, and sendAnswer posts that row's answer
 * through Model. onDataReceived then moves the cursor on and shows the next question, or, after
 * the last one, stores the answered flag in default shared preferences and shows the summary. The
 * answered flag, the closed flag and both summary texts are shared with CompetitionFragment
 * through its preference keys. The cursor is opened in onActivityCreated and closed in onDestroy,
 * and the send button stays disabled while a request is running.
 */
package com.telrivik.android.app.competition;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the stored contest questions one by one: a "radio" question offers the answers stored with
 * it, any other type asks for a photo. Each answer is sent before the next question shows; after
 * the last the user has answered. In "summary" mode, or once answered, it shows the stored outcome,
 * or the closed text when the contest is closed.
 */
public class CompetitionQuestionFragment extends Fragment
        implements OnDataReceivedListener<String>, OnDataFailureListener {

    /**
     * Argument key for the mode; only the value "summary" changes behavior.
     */
    private static final String KEY_MODE = "KEY_MODE";
    /**
     * Request code that onActivityResult matches to recognise the photo-picker result.
     */
    private static final int REQUEST_SELECT_PHOTO = 200;

    private TextView mQuestionTV;
    private ImageView mImage;
    private RadioGroup mAnswersRG;
    private Button mChoosePhotoBtn;
    private Button mSendBtn;

    /**
     * The cursor's position is the current question, and only onDataReceived moves it past the
     * first row. It stays null on the summary path, where no query runs.
     */
    private Cursor mQuestions;
    /**
     * Content URI text of the picked photo. Empty means no photo has been picked, which sendAnswer
     * checks for non-radio questions.
     */
    private String mPhotoPath = "";

    /**
     * The mode goes into the arguments, so it survives recreation; e.g. newInstance("summary")
     * opens straight to the summary.
     */
    public static CompetitionQuestionFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString(KEY_MODE, mode);
        CompetitionQuestionFragment f = new CompetitionQuestionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition_question, container, false);
        mQuestionTV = (TextView) view.findViewById(R.id.questionText);
        mImage = (ImageView) view.findViewById(R.id.questionImage);
        mAnswersRG = (RadioGroup) view.findViewById(R.id.answersGroup);
        mChoosePhotoBtn = (Button) view.findViewById(R.id.choosePhotoBtn);
        mSendBtn = (Button) view.findViewById(R.id.sendAnswerBtn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing arguments count as question mode.
        boolean summary = getArguments() != null && "summary".equals(getArguments().getString(KEY_MODE));
        // The answered flag is the string "true", written by onDataReceived after the last answer.
        if (summary || pref.getString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "").equals("true")) {
            showSummary();
            return;
        }
        // Listeners are attached only on the question path; the summary hides both buttons.
        attachEvents();
        // No selection and no sort order, so every stored question comes in the provider's default
        // order.
        mQuestions = getActivity().getContentResolver().query(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null, null, null);
        // An empty table, or a null cursor, falls through to the summary.
        if (mQuestions != null && mQuestions.moveToFirst()) {
            showQuestion();
        } else {
            showSummary();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onActivityCreated returned early for the summary.
        if (mQuestions != null) {
            mQuestions.close();
        }
    }

    private void attachEvents() {
        mChoosePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under REQUEST_SELECT_PHOTO.
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickImageIntent.setType("image/*");
                startActivityForResult(pickImageIntent, REQUEST_SELECT_PHOTO);
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request, leaves the previous choice in place.
        if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Kept as URI text; sendAnswer passes it to Utils.encode when sending.
            mPhotoPath = data.getData().toString();
            Picasso.with(getActivity()).load(data.getData()).into(mImage);
            mImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the type of the row the cursor is on, so it may be called only while the cursor sits
     * on a question.
     */
    private boolean isRadio() {
        return mQuestions.getString(mQuestions.getColumnIndex("type")).equals("radio");
    }

    private void showQuestion() {
        mQuestionTV.setText(mQuestions.getString(mQuestions.getColumnIndex("question")));
        // Each question starts with no photo, so a photo picked for an earlier question is not
        // sent again.
        mPhotoPath = "";
        String image_url = mQuestions.getString(mQuestions.getColumnIndex("image_url"));
        // An image counts as present only when its URL contains "http"; null, empty or other text
        // hides the image view.
        boolean has_image = image_url != null && image_url.contains("http");
        // Cleared first, so the previous question's picture is not left in the view.
        mImage.setImageDrawable(null);
        mImage.setVisibility(has_image ? View.VISIBLE : View.GONE);
        if (has_image) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url, mImage);
        }

        boolean radio = isRadio();
        // Old answer buttons are removed before new ones are added, or they would pile up across
        // questions.
        mAnswersRG.removeAllViews();
        mAnswersRG.setVisibility(radio ? View.VISIBLE : View.GONE);
        mChoosePhotoBtn.setVisibility(radio ? View.GONE : View.VISIBLE);
        if (radio) {
            try {
                // Each stored answer: {"id_contests_questions_answer": ..., "answer": "..."}
                JSONArray answers = new JSONArray(mQuestions.getString(mQuestions.getColumnIndex("answers")));
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    RadioButton rb = new RadioButton(getActivity());
                    rb.setText(answer.getString("answer"));
                    // The tag carries the answer id that sendAnswer sends for the checked button.
                    rb.setTag(answer.getString("id_contests_questions_answer"));
                    mAnswersRG.addView(rb);
                }
            } catch (JSONException e) {
                // Malformed answer JSON leaves only the buttons added before the error, possibly
                // none.
                e.printStackTrace();
            }
        }
    }

    private void sendAnswer() {
        String id_question = mQuestions.getString(mQuestions.getColumnIndex("id_contests_question"));
        Model model = new Model(getActivity());
        if (isRadio()) {
            // -1 is what RadioGroup returns when nothing is checked.
            int checked = mAnswersRG.getCheckedRadioButtonId();
            if (checked == -1) {
                Toast.makeText(getActivity(), getString(R.string.c_competition_no_answer), Toast.LENGTH_SHORT).show();
            } else {
                // Stays disabled until onDataReceived or onFailure enables it again.
                mSendBtn.setEnabled(false);
                // The checked button's tag, the stored id_contests_questions_answer of the chosen
                // answer, is sent together with the question id.
                model.sendRadioAnswer(id_question, (String) mAnswersRG.findViewById(checked).getTag(), this, this);
            }
        } else if (mPhotoPath.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.c_competition_no_photo), Toast.LENGTH_SHORT).show();
        } else {
            mSendBtn.setEnabled(false);
            model.sendFileAnswer(id_question, Utils.encode(getActivity(), mPhotoPath), this, this);
        }
    }

    @Override
    public void onDataReceived(String data) {
        // The response can arrive after the fragment has left its activity; in that case nothing
        // is touched.
        if (getActivity() == null) {
            return;
        }
        mSendBtn.setEnabled(true);
        // Returns false after the last row; e.g. with 3 questions, the third successful send ends
        // the contest.
        if (mQuestions.moveToNext()) {
            showQuestion();
        } else {
            // Once this flag is stored, the next time this fragment opens it goes straight to the
            // summary.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "true").apply();
            showSummary();
        }
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // On failure the cursor stays on the same question, so the user can send again.
        if (getActivity() != null) {
            mSendBtn.setEnabled(true);
            Toast.makeText(getActivity(), getString(R.string.c_competition_answer_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSummary() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "1" means closed, as CompetitionFragment.updateView reads it.
        boolean closed = pref.getString(CompetitionFragment.CONTEST_IS_CLOSED, "").equals("1");
        // An unset key yields an empty string before parsing.
        mQuestionTV.setText(Utils.parseText(pref.getString(closed ? CompetitionFragment.CONTEST_CLOSED_DESCRIPTION
                : CompetitionFragment.CONTEST_OUTCOME_DESCRIPTION, "")));
        // Hides every question control, the send button included, so no further answer can be sent
        // from this screen.
        mImage.setVisibility(View.GONE);
        mAnswersRG.setVisibility(View.GONE);
        mChoosePhotoBtn.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.GONE);
    }
}
