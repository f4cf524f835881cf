/*
 * Walks the profile screens in MainActivity against a local ApiServer shared by the class's tests:
 * the sign-in choices, the e-mail code reminder, registration, editing with gallery and camera
 * photos, and logout. Each test signs in with AppRunner.signIn and opens the profile through the
 * drawer. It then waits with AppRunner.content for the fragment it expects before touching that
 * fragment's views. Toasts are the main output checked, so several waits poll ShadowToast for a
 * message or a count. MediaScanner and photo() supply what the camera and gallery flows read: a
 * media store that answers a call with a file URI, and a small image file on disk.
 */
package com.telrivik.android.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.home.HomeFragment;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.myprofile.MyProfileLoginViaMailFragment;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile: the sign-in screen, the e-mail sign-in's code reminder, registration by e-mail, the
 * profile edited and saved with a photo from the gallery or the camera, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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
    public void signedOutProfileOffersTheWaysInAndRegistrationChecksBeforeSigningIn() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_profile);
        AppRunner.content(main, R.id.contentContainer, MyProfileFragment.class);
        // The LinkedIn button only shows a toast saying the option is unavailable.
        main.findViewById(R.id.loginLinkedBtn).performClick();
        assertEquals(main.getString(R.string.linkedin_unavailable), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.loginMailBtn).performClick();
        AppRunner.content(main, R.id.contentContainer, MyProfileLoginViaMailFragment.class);
        // The reminder answers asynchronously, so each toast is awaited. A known address gets the
        // success text and an unknown one the no-user error.
        remind(main, "anna@example.com");
        AppRunner.waitFor(() -> main.getString(R.string.c_lu_remind_password_ok).equals(ShadowToast.getTextOfLatestToast()));
        remind(main, "nobody@example.com");
        AppRunner.waitFor(() -> main.getString(R.string.c_lu_no_user_error).equals(ShadowToast.getTextOfLatestToast()));
        // Back returns from the e-mail sign-in to the profile's sign-in choices.
        main.onBackPressed();
        AppRunner.content(main, R.id.contentContainer, MyProfileFragment.class);

        main.findViewById(R.id.registerBtn).performClick();
        AppRunner.content(main, R.id.contentContainer, UserRegistrationMail.class);
        // The register button stays disabled until the policy box is checked.
        assertFalse(main.findViewById(R.id.register).isEnabled());
        ((CheckBox) main.findViewById(R.id.policy)).setChecked(true);
        assertTrue(main.findViewById(R.id.register).isEnabled());
        // The next two attempts each fail one check: an address not in the expected form, then
        // passwords that differ. Their toasts are asserted right after the click, so these checks
        // run synchronously.
        register(main, "an", "1111", "1111");
        assertEquals(main.getString(R.string.error_toast_email_missing), ShadowToast.getTextOfLatestToast());
        register(main, "anna@example.com", "1111", "1112");
        assertEquals(main.getString(R.string.error_toast_password_incorrect), ShadowToast.getTextOfLatestToast());
        // The server rejects this attempt and its message is shown as the toast; the user stays
        // logged out.
        register(main, "anna@example.com", "9999", "9999");
        AppRunner.waitFor(() -> "Wrong activation code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.isLogged(main));
        // the connection is lost while the new attendee's token comes
        sServer.setLost("SimpleAPI/getToken", true);
        // The lost state is cleared in finally, so later requests from this class, which share
        // sServer, reach the token endpoint again even if the wait fails.
        try {
            register(main, "anna@example.com", "1111", "1111");
            AppRunner.waitFor(() -> main.getString(R.string.error_toast_registration_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sServer.setLost("SimpleAPI/getToken", false);
        }

        // With the token endpoint back, the same registration succeeds and the details fragment
        // shows the new profile.
        register(main, "anna@example.com", "1111", "1111");
        AppRunner.content(main, R.id.contentContainer, MyProfileDetailsFragment.class);
        AppRunner.waitFor(() -> AppRunner.screen(main).contains("Anna\nKowalska\nAndroid developer\nBuilds apps for events."));
        assertTrue(User.isLogged(main));
    }

    @Test
    public void profileIsEditedAndSavedWithAGalleryPhotoThenLoggedOut() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        // the token has run out, so the profile comes only after a new one
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("token", "stale").commit();
        AppRunner.drawer(main, R.id.action_drawer_profile);
        AppRunner.content(main, R.id.contentContainer, MyProfileDetailsFragment.class);
        // left before the profile came
        main.replaceWithFragment(new HomeFragment());
        // executePendingTransactions runs the switch to HomeFragment at once. The profile is then
        // opened again and must still fill.
        main.getSupportFragmentManager().executePendingTransactions();
        AppRunner.drawer(main, R.id.action_drawer_profile);
        AppRunner.content(main, R.id.contentContainer, MyProfileDetailsFragment.class);
        AppRunner.waitFor(() -> AppRunner.screen(main).contains("Dan\nMiller\nPartner manager"));

        EditText first = (EditText) main.findViewById(R.id.firstName);
        // An empty first name blocks the save with an error toast.
        first.setText("");
        main.findViewById(R.id.saveProfile).performClick();
        assertEquals(main.getString(R.string.error_toast_add_profile_data), ShadowToast.getTextOfLatestToast());
        first.setText("Daniel");
        ((EditText) main.findViewById(R.id.position)).setText("Head of partners");

        // The gallery choice starts an ACTION_PICK. The result handed back is a file URI of a PNG
        // the test writes into the app's files folder.
        choose(main, R.id.chooseFromGalleryBtn);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(main.getFilesDir(), "me.png")))));
        main.findViewById(R.id.saveProfile).performClick();
        // The count includes the empty-name toast from above, so a count of three means the save
        // produced two more; the latest must be the upload success.
        AppRunner.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(main.getString(R.string.profile_photo_upload_success), ShadowToast.getTextOfLatestToast());

        // the profile as the server now has it
        AppRunner.drawer(main, R.id.action_drawer_home);
        // Leaving for home and coming back makes the details load the profile again, now as the
        // server holds it.
        AppRunner.drawer(main, R.id.action_drawer_profile);
        final MyProfileDetailsFragment again = AppRunner.content(main, R.id.contentContainer, MyProfileDetailsFragment.class);
        // Waits until the stored avatar URL contains the expected image name; that URL must then
        // serve at least one byte.
        AppRunner.waitFor(() -> avatar(main).contains("avatar-201"));
        assertTrue(AppRunner.screen(main).contains("Daniel\nMiller\nHead of partners"));
        try (InputStream in = new URL(avatar(main)).openStream()) {
            assertTrue(in.read() >= 0);
        }

        // Logout asks for confirmation. Its positive button signs the user out, and the profile
        // falls back to the sign-in choices.
        shadowOf(main).clickMenuItem(R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.content(main, R.id.contentContainer, MyProfileFragment.class);
        assertFalse(User.isLogged(main));
    }

    @Test
    public void cameraPhotoNeedsThePermissionAndIsUploaded() throws Exception {
        final MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "eva@example.com", "7356");
        AppRunner.drawer(main, R.id.action_drawer_profile);
        AppRunner.content(main, R.id.contentContainer, MyProfileDetailsFragment.class);
        AppRunner.waitFor(() -> AppRunner.screen(main).contains("Eva\nLind"));
        // A camera activity is registered with the shadow package manager and given an
        // IMAGE_CAPTURE filter with the default category, so the capture intent resolves to it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // MediaScanner is installed under MediaStore's authority, so calls to the media store
        // during the camera flow reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        // Without the CAMERA permission, the camera choice only shows a toast asking to update the
        // app's permissions.
        choose(main, R.id.takePhotoBtn);
        assertEquals(main.getString(R.string.update_app_permissions), ShadowToast.getTextOfLatestToast());
        saveWithoutPhoto(main);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose(main, R.id.takePhotoBtn);
        Intent capture = shadowOf(main).getNextStartedActivity();
        // A cancelled capture shows the cancelled toast and leaves no photo to upload.
        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.photo_capture_cancelled), ShadowToast.getTextOfLatestToast());
        saveWithoutPhoto(main);

        choose(main, R.id.takePhotoBtn);
        capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written to the path named in EXTRA_OUTPUT before the result arrives, as a
        // camera would write it.
        photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // Expected toasts: 1 the permission message, 2 an update success, 3 cancelled, 4 an update
        // success, then this save's update and upload make 6. Each earlier save without a photo
        // counts as one toast, so an upload from either would push the count past six.
        main.findViewById(R.id.saveProfile).performClick();
        // the save and the upload answer in either order
        AppRunner.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.profile_photo_upload_success))
                && ShadowToast.shownToastCount() >= 6);
        // the saves without a photo uploaded none
        assertEquals(6, ShadowToast.shownToastCount());
    }

    /**
     * Clicks save and waits until the latest toast is the update success.
     */
    private static void saveWithoutPhoto(MainActivity main) throws Exception {
        main.findViewById(R.id.saveProfile).performClick();
        AppRunner.waitFor(() -> main.getString(R.string.profile_update_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills the registration form and clicks register; checking the outcome is left to the caller.
     */
    private static void register(MainActivity main, String email, String password, String again) {
        ((EditText) main.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((EditText) main.findViewById(R.id.passwordRecap)).setText(again);
        main.findViewById(R.id.register).performClick();
    }

    /** Asks the e-mail sign-in's reminder for the address's activation code. */
    private static void remind(MainActivity main, String email) {
        // idle lets the reminder dialog appear before ShadowDialog reads it.
        main.findViewById(R.id.remind).performClick();
        AppRunner.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailAddress)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps the profile photo and a choice of the dialog it opens. */
    private static void choose(MainActivity main, int choice) {
        // The photo tap opens a choice dialog; after idling, the chosen button is found in it by
        // id and clicked.
        main.findViewById(R.id.photo).performClick();
        AppRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /**
     * Reads the stored profile image URL from the default preferences, or an empty string when
     * none is stored.
     */
    private static String avatar(MainActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main).getString(User.PROFILE_IMAGE_URL, "");
    }

    /** The device's media store as far as a camera start needs it: it scans the file the photo goes to. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a Bundle whose EXTRA_STREAM is a file URI built from the path
         * argument; the other methods do nothing and return null or 0.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small image written where a camera or the gallery would keep it. */
    private static File photo(File file) throws Exception {
        // Creates the parent folders, writes a 40 by 40 ARGB_8888 bitmap as PNG at quality 100,
        // and returns the same file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
