/*
 * Shows an alert dialog with one e-mail field. On Send it strips all spaces, checks the address
 * against LoginUserFragment.EMAIL_REGX and calls the parent fragment's onActivityResult directly.
 * The dialog therefore has to be shown through a fragment's child fragment manager, since
 * getParentFragment is what receives the result.
 */
package com.telrivik.android.app.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.telrivik.android.R;

/**
 * Asks for the e-mail whose activation code should be sent again and hands it to the parent
 * LoginUserFragment as onActivityResult(REQUEST_CODE_REMIND, 1, data with KEY_EMAIL).
 */
public class RemindPasswordFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText email = new EditText(getActivity());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint(R.string.c_lu_email_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_lu_remind_title)
                .setView(email)
                .setPositiveButton(R.string.c_lu_remind_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String address = email.getText().toString().replaceAll(" ", "");
                        // On a failed match only the toast appears; AlertDialog's button still
                        // closes the dialog, so the user has to open it again.
                        if (!address.matches(LoginUserFragment.EMAIL_REGX)) {
                            Toast.makeText(getActivity(), R.string.c_lu_remind_email_invalid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The result is delivered by a plain method call, so it reaches the parent
                        // synchronously inside this click.
                        getParentFragment().onActivityResult(LoginUserFragment.REQUEST_CODE_REMIND, 1,
                                new Intent().putExtra("KEY_EMAIL", address));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
