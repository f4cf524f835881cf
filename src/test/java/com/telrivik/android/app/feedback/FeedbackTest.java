/*
 * Opens the feedback dialog from the drawer and sends through it three times: empty, with the
 * server stopped, and with the server started again. Each outcome is read from the latest toast
 * and from whether the dialog is still showing. sServer is replaced mid-test, so @AfterClass stops
 * the instance that is running at the end.
 */
package com.telrivik.android.app.feedback;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Feedback, from the drawer: an empty one is refused, one the server does not take stays to be
 * sent again, a written one is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_feedback);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment can be present before its Dialog is showing, so the condition
                // requires both.
                return dialog(main) != null && dialog(main).getDialog().isShowing();
            }
        });
        DialogFragment dialog = dialog(main);

        dialog.getDialog().findViewById(R.id.feedbackSend).performClick();
        assertEquals("Write your feedback first.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) dialog.getDialog().findViewById(R.id.feedbackMessage)).setText("Great talks, more coffee please.");
        // Stopping the server makes the send fail; the dialog has to stay open with the typed text
        // so the same dialog can send again.
        sServer.stop();
        sendAndWaitFor("Your feedback could not be sent.", dialog);
        assertTrue(dialog.getDialog().isShowing());

        // Reassigning the field matters: the old instance is already stopped, and stopServer must
        // stop the new one.
        sServer = AppRunner.startServer();
        sendAndWaitFor("Thank you for your feedback.", dialog);
        // After a successful send, the fragment is no longer found under its tag.
        assertEquals(null, dialog(main));
    }

    private static void sendAndWaitFor(final String toast, DialogFragment dialog) throws Exception {
        // The send button is expected to be enabled again after the previous attempt finished.
        assertTrue(dialog.getDialog().findViewById(R.id.feedbackSend).isEnabled());
        dialog.getDialog().findViewById(R.id.feedbackSend).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static DialogFragment dialog(MainActivity main) {
        // The dialog is looked up by an empty-string tag, so it is found only if it was shown
        // under that exact tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
    }
}
