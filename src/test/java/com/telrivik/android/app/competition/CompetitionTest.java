/*
 * Robolectric tests of the contest flow against a local server. The tests change the server's
 * contest status and its failing endpoints, and restore both in finally blocks. The main test
 * walks from the intro through sign-in and registration to the question. It checks the toasts for
 * a missing answer and a missing photo, returns a picked image as an activity result, and checks
 * that the summary shows on a later visit. Other tests cover a closed contest, one not yet
 * started, and a token renewal that fails after sign-in. intro() opens the contest and waits for
 * its content, and photo() writes a small PNG for the picker result.
 */
package com.telrivik.android.app.competition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.home.HomeFragment;
import com.telrivik.android.user.User;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contest: its intro by status, joining through sign-in, the answers sent, the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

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
    public void runningContestIsJoinedThroughSignInAnsweredAndThenSummed() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // the token has run out, so the contest comes only after a new one
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("token", "stale").commit();
        AppRunner.drawer(main, R.id.action_drawer_competition);
        AppRunner.content(main, R.id.contentContainer, CompetitionFragment.class);
        // left before the contest came
        main.replaceWithFragment(new HomeFragment());
        main.getSupportFragmentManager().executePendingTransactions();
        intro(main);
        assertTrue(AppRunner.screen(main).contains("Mobile quiz\nAnswer two questions and win a phone.\nContest rules\nSign in to take part"));
        main.findViewById(R.id.competitionLegal).performClick();
        // getNextStartedActivity returns the rules link that the click started.
        assertEquals("http://mobiledays.example.com/quiz-rules", shadowOf(main).getNextStartedActivity().getDataString());

        // With no one signed in to the contest, the button leads to CompetitionLogin, and its
        // register button leads to CompetitionRegister.
        main.findViewById(R.id.competitionBtn).performClick();
        AppRunner.content(main, R.id.contentContainer, CompetitionLogin.class);
        main.findViewById(R.id.registerBtn).performClick();
        AppRunner.content(main, R.id.contentContainer, CompetitionRegister.class);
        ((EditText) main.findViewById(R.id.emailAddress)).setText("anna@example.com");
        ((EditText) main.findViewById(R.id.password)).setText("1111");
        ((EditText) main.findViewById(R.id.passwordRecap)).setText("1111");
        ((CheckBox) main.findViewById(R.id.policy)).setChecked(true);
        main.findViewById(R.id.register).performClick();
        // Registration must lead straight to the first question.
        AppRunner.content(main, R.id.contentContainer, CompetitionQuestionFragment.class);
        assertTrue(AppRunner.screen(main).contains("Which year did the first Android phone ship?\n2007\n2008\n2010"));

        final View send = main.findViewById(R.id.sendAnswerBtn);
        // Sending with nothing chosen only shows the no-answer toast.
        send.performClick();
        assertEquals(main.getString(R.string.c_competition_no_answer), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.answersGroup)).getChildAt(1)).setChecked(true);
        send.performClick();
        // Once the answer is sent, the screen moves to a photo question with a photo button.
        AppRunner.waitFor(() -> main.findViewById(R.id.choosePhotoBtn).isShown());
        assertTrue(AppRunner.screen(main).contains("Take a photo of your favourite stand."));

        send.performClick();
        assertEquals(main.getString(R.string.c_competition_no_photo), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.choosePhotoBtn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the activity a RESULT_OK reply to the pick intent, carrying the file
        // URI from photo().
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(main)));
        send.performClick();
        // The send button hides once the last answer goes through and the summary shows.
        AppRunner.waitFor(() -> !send.isShown());
        assertTrue(AppRunner.screen(main).contains("Winners are announced at the closing panel."));

        // Leaving for home and opening the contest again must land on the question fragment with
        // the summary and no answers, so the answered state is kept.
        AppRunner.drawer(main, R.id.action_drawer_home);
        AppRunner.content(main, R.id.contentContainer, HomeFragment.class);
        AppRunner.drawer(main, R.id.action_drawer_competition);
        AppRunner.content(main, R.id.contentContainer, CompetitionQuestionFragment.class);
        assertTrue(AppRunner.screen(main).contains("Winners are announced at the closing panel."));
        assertFalse(main.findViewById(R.id.answersGroup).isShown());
    }

    @Test
    public void closedContestShowsItsClosedText() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        AppRunner.drawer(main, R.id.action_drawer_competition);
        AppRunner.content(main, R.id.contentContainer, CompetitionQuestionFragment.class);
        assertTrue(AppRunner.screen(main).contains("The quiz has closed."));
        assertFalse(main.findViewById(R.id.sendAnswerBtn).isShown());
    }

    @Test
    public void contestNotStartedShowsItsTextWithoutJoining() throws Exception {
        // Contest 1 is switched before sign-in, and the finally block puts it back to STARTED for
        // the other tests.
        sServer.setContestStatus(1, "NOT_STARTED");
        try {
            MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
            intro(main);
            assertTrue(AppRunner.screen(main).contains("Mobile quiz\nThe quiz starts with the keynote.\nContest rules"));
            // The join button is INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.competitionBtn).getVisibility());
        } finally {
            sServer.setContestStatus(1, "STARTED");
        }
    }

    @Test
    public void aFailedAnsweredCheckAfterSignInIsShown() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        intro(main);
        // signed in since the intro showed; the token has run out and cannot be renewed
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(User.PROFILE_EMAIL, "anna@example.com")
                .putString(User.PROFILE_ACTIVATIONCODE, "1111").putString("token", "stale").commit();
        // The token endpoint is marked lost, so the stale token cannot be renewed; the finally
        // block clears the mark.
        sServer.setLost("SimpleAPI/getToken", true);
        try {
            main.findViewById(R.id.competitionBtn).performClick();
            AppRunner.content(main, R.id.contentContainer, CompetitionLogin.class);
            // The failure must show as the event-code error toast.
            AppRunner.waitFor(() -> main.getString(R.string.c_lc_eventcode_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sServer.setLost("SimpleAPI/getToken", false);
        }
    }

    /** Opens the contest from the drawer and waits for its intro. */
    private static void intro(final MainActivity main) throws Exception {
        AppRunner.drawer(main, R.id.action_drawer_competition);
        AppRunner.content(main, R.id.contentContainer, CompetitionFragment.class);
        // Waits until the intro's content view is shown, not only until the fragment is attached.
        AppRunner.waitFor(() -> main.findViewById(R.id.content).isShown());
    }

    /** A photo in the gallery, as a picker hands it back. */
    private static Uri photo(Activity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "stand.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 40x40 ARGB_8888 bitmap is written as PNG into the app's files directory; PNG is
        // lossless, so the quality value of 100 has no effect.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
