/*
 * Exercises login: the event-code screen, then the attendee sign-in that the second code leads to.
 * Results are read from the latest toast. assertToast is used where the toast follows the click at
 * once, and waitForToast where it comes after a server answer. A null next started activity shows
 * that no further screen was opened. Helpers fill in the form, open the reminder dialog and find
 * its field by walking the view tree. One test recreates the activity and backs out while requests
 * are pending, to check that late answers start nothing.
 */
package com.telrivik.android.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.policy.PrivacyPolicyActivity;
import com.telrivik.android.user.User;
import com.koushikdutta.ion.Ion;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event code and the attendee sign-in: each refused input gets its message; the activation
 * code reminder and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void blankEventCodeIsRefused() throws Exception {
        Activity login = AppRunner.launch();
        ((EditText) login.findViewById(R.id.eventCode)).setText("  ");
        // A code of only spaces gets the empty-code message and starts no activity.
        login.findViewById(R.id.buttonGo).performClick();

        assertEquals(login.getString(R.string.c_lc_eventcode_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void attendeeSignInNamesWhatIsWrong() throws Exception {
        Activity login = attendeeSignIn();

        // These refusals show their toast straight after the click, so a plain comparison works.
        // Each call changes one field from valid input, so each message points to that field.
        submit(login, "", "4821", true);
        assertToast(R.string.c_lu_email_empty);
        submit(login, "dan@example.com", "", true);
        assertToast(R.string.c_lu_password_empty);
        submit(login, "dan@example.com", "4821", false);
        assertToast(R.string.c_lu_accept_empty);
        // An address with no dot after the host is refused with the reminder's invalid-email
        // message.
        submit(login, "dan@example", "4821", true);
        assertToast(R.string.c_lu_remind_email_invalid);
        // A wrong code is refused only after the server answers, so this toast is awaited.
        submit(login, "dan@example.com", "0000", true);
        waitForToast(R.string.c_lu_email_password_error);

        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aCancelledSignInIsToldAsAFailure() throws Exception {
        Activity login = attendeeSignIn();
        submit(login, "dan@example.com", "4821", true);
        // Cancelling every Ion request tied to the activity makes the pending sign-in fail; this
        // must be reported as the unknown error, with the login button enabled again.
        Ion.getDefault(login).cancelAll(login);

        waitForToast(R.string.c_lu_unknown_error);
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
    }

    @Test
    public void answersForAScreenLeftBeforeTheyCameAreDropped() throws Exception {
        Intent launch = AppRunner.context().getPackageManager().getLaunchIntentForPackage(AppRunner.context().getPackageName());
        // Built through a controller from the launcher intent, so the activity can be recreated
        // while a request is in flight.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        ((EditText) controller.get().findViewById(R.id.eventCode)).setText("OPEN16");
        controller.get().findViewById(R.id.buttonGo).performClick();
        // turned before the conference came
        controller.recreate();
        // After recreate(), controller.get() returns the new instance, while the first code's
        // answer may still arrive afterwards.
        final Activity login = controller.get();
        ((EditText) login.findViewById(R.id.eventCode)).setText("PARTNER16");
        login.findViewById(R.id.buttonGo).performClick();
        AppRunner.waitFor(() -> login.findViewById(R.id.buttonLogin) != null);
        submit(login, "dan@example.com", "4821", true);
        // A non-empty user id shows the sign-in step succeeded before the profile step.
        AppRunner.waitFor(() -> !User.getId(login).isEmpty());
        // back from the attendee sign-in before the profile came
        login.onBackPressed();
        // A dropped answer gives nothing to wait on, so the test waits a fixed 1500 ms and then
        // checks that nothing was started.
        final long end = System.currentTimeMillis() + 1500;
        AppRunner.waitFor(() -> System.currentTimeMillis() > end);

        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void remindsTheActivationCodeAndOpensThePrivacyPolicy() throws Exception {
        Activity login = attendeeSignIn();

        remind(login, "eva@example.com");
        // The two addresses get different toasts: one account the server knows and one it does
        // not.
        waitForToast(R.string.c_lu_remind_password_ok);
        remind(login, "nobody@example.com");
        waitForToast(R.string.c_lu_no_user_error);

        login.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The policy link is checked by starting its intent through AppRunner.start and then
        // reading the new activity's toolbar text and body.
        Activity policy = AppRunner.start(intent);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        assertTrue(AppRunner.screen(policy).contains(login.getString(R.string.c_privacy_policy_toolbar)));
        assertTrue(((TextView) policy.findViewById(R.id.privacyPolicyText)).getText().length() > 0);
    }

    /** The event code of the closed conference, up to the attendee sign-in. */
    private static Activity attendeeSignIn() throws Exception {
        final Activity login = AppRunner.launch();
        ((EditText) login.findViewById(R.id.eventCode)).setText("PARTNER16");
        login.findViewById(R.id.buttonGo).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.buttonLogin) != null;
            }
        });
        return login;
    }

    /**
     * All three inputs are set on every call, so no field carries over from an earlier submit.
     */
    private static void submit(Activity login, String email, String code, boolean policy) {
        ((EditText) login.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(code);
        ((CheckBox) login.findViewById(R.id.policy)).setChecked(policy);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static void remind(Activity login, String email) {
        login.findViewById(R.id.buttonRemindPassword).performClick();
        AppRunner.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's decor view, so the first EditText in its
        // layout is the one filled.
        editText(dialog.getWindow().getDecorView()).setText(email);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search that returns the first EditText found; for a view that is not a
        // ViewGroup, the loop ends at once and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertToast(int message) {
        assertEquals(AppRunner.context().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast(final int message) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest toast is compared with the resource text on each check, so an older
                // toast with the same text would also satisfy it.
                return AppRunner.context().getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
