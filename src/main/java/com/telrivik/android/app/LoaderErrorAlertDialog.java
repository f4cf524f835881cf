package com.telrivik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telrivik.android.R;

/**
 * Tells that a download step of ContentLoaderActivity failed: retry from that step, or go on to
 * the app with what is loaded. It cannot be dismissed otherwise, so the loader never stalls.
 */
public class LoaderErrorAlertDialog extends DialogFragment {

    public interface RestartLoadingListener {
        void restartLoading(boolean restart);
    }

    private RestartLoadingListener mRestartLoadingListener;

    public void setRestartLoadingListener(RestartLoadingListener listener) {
        mRestartLoadingListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.c_loader_error_message)
                .setPositiveButton(R.string.c_loader_error_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRestartLoadingListener.restartLoading(true);
                    }
                })
                .setNegativeButton(R.string.c_loader_error_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRestartLoadingListener.restartLoading(false);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restored after the activity was recreated: the new loader starts over and has not set a
        // listener, so this copy goes.
        if (mRestartLoadingListener == null) {
            dismiss();
        }
    }
}
