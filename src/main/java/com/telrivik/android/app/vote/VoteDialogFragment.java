/*
 * Runs a poll for one event inside an alert dialog. newInstance puts the event id in the
 * arguments; onCreateDialog builds the view and starts loading the poll, whose answer later fills
 * the question text, one radio button per answer and mIdPoll. The Vote button calls sendVote,
 * which reads the checked button's tag and sends it with mIdPoll. mQuestion, mAnswers and mIdPoll
 * are the state shared between loading and voting, and voting needs the poll to have loaded first.
 */
package com.telrivik.android.app.vote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the poll of one event, lists its answers and sends the chosen one; a toast tells whether
 * the vote was counted.
 */
public class VoteDialogFragment extends DialogFragment {

    private static final String KEY_ID_EVENT = "KEY_ID_EVENT";

    private TextView mQuestion;
    private RadioGroup mAnswers;
    private String mIdPoll;

    /**
     * The event id goes into the arguments rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static VoteDialogFragment newInstance(String idEvent) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_EVENT, idEvent);

        VoteDialogFragment d = new VoteDialogFragment();
        d.setArguments(bundle);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote, null, false);
        mQuestion = (TextView) view.findViewById(R.id.voteQuestion);
        mAnswers = (RadioGroup) view.findViewById(R.id.voteAnswers);

        // The load is asynchronous, so the dialog is returned right away and its question and
        // answers fill in later.
        getPoll();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_vote)
                .setView(view)
                .setPositiveButton(R.string.c_vote, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendVote();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void getPoll() {
        new Model(getActivity()).getPoll(getArguments().getString(KEY_ID_EVENT), new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    JSONObject poll = new JSONObject(data);
                    // The answers array is read before mIdPoll is set, so a poll without answers
                    // leaves mIdPoll unset and shows the no-poll text.
                    JSONArray answers = poll.getJSONArray("answers");
                    mIdPoll = poll.getString("id_poll");
                    mQuestion.setText(poll.getString("question"));
                    for (int i = 0; i < answers.length(); i++) {
                        // The answer id rides on the button's tag; RadioGroup gives each button its own view id.
                        RadioButton answer = new RadioButton(mAnswers.getContext());
                        answer.setText(answers.getJSONObject(i).getString("answer"));
                        answer.setTag(answers.getJSONObject(i).getString("id_answer"));
                        mAnswers.addView(answer);
                    }
                } catch (JSONException e) {
                    // For example, a body that is not a JSON object, or that lacks "question",
                    // ends here.
                    mQuestion.setText(R.string.c_vote_no_poll);
                }
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(Error error) {
                // This also covers an event with no poll, since Model reports a "Not found" body
                // as a failure.
                mQuestion.setText(R.string.c_vote_no_poll);
            }
        });
    }

    private void sendVote() {
        View checked = mAnswers.findViewById(mAnswers.getCheckedRadioButtonId());
        // With no answer chosen (or no poll loaded) the dialog just closes.
        if (checked == null) {
            return;
        }
        // The dialog is gone when the answer comes, so the toast uses the application context.
        final Context context = getActivity().getApplicationContext();
        // The tag holds the id_answer string that the poll load stored on the button.
        new Model(getActivity()).vote(mIdPoll, (String) checked.getTag(), new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // Only the exact body "true" counts as sent; "false" or any other text shows the
                // failed toast.
                Toast.makeText(context, data.equals("true") ? R.string.c_vote_sent : R.string.c_vote_failed, Toast.LENGTH_SHORT).show();
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(Error error) {
                Toast.makeText(context, R.string.c_vote_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
