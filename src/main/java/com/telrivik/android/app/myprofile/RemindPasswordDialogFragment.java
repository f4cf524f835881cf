/*
 * Builds an alert dialog from dialog_remind_password, and on Send passes the e-mail field's text
 * to the target fragment's onRemindPassword. The caller must set a target fragment that implements
 * RemindPasswordDialogListener before showing the dialog, since the click casts getTargetFragment
 * to it.
 */
package com.telrivik.android.app.myprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrivik.android.R;

/**
 * Asks for the e-mail address whose activation code should be sent again and hands it to the
 * target fragment, which must implement RemindPasswordDialogListener.
 */
public class RemindPasswordDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the click listener can read whatever is in the field when Send is
     * pressed.
     */
    private EditText mEmail;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_remind_password, null, false);
        mEmail = (EditText) view.findViewById(R.id.emailAddress);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.profile_remind_send, new DialogInterface.OnClickListener() {
                    // The text goes to the target as typed, with no trimming or format check, and
                    // may be empty.
                    public void onClick(DialogInterface dialog, int which) {
                        ((RemindPasswordDialogListener) getTargetFragment()).onRemindPassword(mEmail.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface RemindPasswordDialogListener {
        void onRemindPassword(String login);
    }
}
