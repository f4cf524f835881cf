/*
 * Sends one feedback message and reports the outcome with a toast. Send is wired in onCreateView;
 * send trims the text, refuses an empty message, disables the button and hands the text to Model,
 * whose success or failure listener closes the dialog or re-enables the button.
 */
package com.telrivik.android.app.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

/**
 * Lets the user write feedback and send it to the organisers. An empty message is not sent.
 */
public class FeedbackDialogFragment extends DialogFragment {

    private EditText mMessageET;
    private Button mSendBtn;

    public static FeedbackDialogFragment newInstance() {
        return new FeedbackDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is set only when the fragment is shown as a dialog, so this fragment expects
        // to be shown that way, not embedded.
        getDialog().setTitle(R.string.c_feedback);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mMessageET = (EditText) view.findViewById(R.id.feedbackMessage);
        mSendBtn = (Button) view.findViewById(R.id.feedbackSend);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        // Trimming makes a message of only spaces or newlines count as empty.
        String message = mMessageET.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(getActivity(), R.string.c_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity is kept for the answer: the dialog may be gone by then.
        final Context context = getActivity();
        // Disabled while the request runs, so a second tap cannot send the same message twice.
        mSendBtn.setEnabled(false);
        new Model(context).sendFeedback(message, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                Toast.makeText(context, R.string.c_feedback_sent, Toast.LENGTH_SHORT).show();
                // The answer can arrive after the activity saved its state, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(Error error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                // Re-enabled so the user can retry with the text still in the field.
                mSendBtn.setEnabled(true);
            }
        });
    }
}
