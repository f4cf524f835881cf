/*
 * Shows and edits the signed-in user's profile, with SharedPreferences as the local copy of the
 * profile fields. Once the activity is created, the click handlers are wired and the profile is
 * fetched from the server. The fetched fields are written to the preferences, and the views are
 * then filled from them whether the fetch succeeded or failed. Tapping the photo opens a choice
 * dialog whose answer arrives in onAddTypeSelected, which starts the camera or the gallery. The
 * chosen image's path waits in mCurrentPhotoPath until onActivityResult previews it and a later
 * save uploads it. Saving sends the four text fields, and only a successful reply writes them back
 * to the preferences.
 */
package com.telrivik.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.myprofile.MyProfilePhotoDialogFragment;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement FragmentManagerListener, or onAttach throws, and must be a
 * MainActivity, since createViews and the result and creation callbacks cast getActivity() to it.
 */
public class UserProfileDetailsFragment extends Fragment
        implements OnDataFailureListener, OnDataReceivedListener<String>, MyProfilePhotoDialogFragment.OnAddTypeSelectedListener {
    /**
     * Codes the photo dialog hands to onAddTypeSelected: 1 starts the camera and 2 opens the
     * gallery; any other value does nothing.
     */
    public interface AddTypes {
        int TYPE_PHOTO = 1;
        int TYPE_GALLERY = 2;
    }

    /**
     * Assigned in onAttach and used only by doLogout to tell the host about the logout and to swap
     * fragments.
     */
    public FragmentManagerListener mFMListener;
    private static final int REQUEST_TAKE_PHOTO = 100;
    /**
     * Given to the dialog only as its target request code; its choice comes back through
     * onAddTypeSelected, and onActivityResult has no case for 4.
     */
    private static final int REQUEST_CHOOSE_ADD_TYPE = 4;
    private static final int REQUEST_SELECT_PHOTO = 200;

    private TextView mFirstName;
    private TextView mLastName;
    private TextView mPosition;
    private TextView mDescription;

    public Button mSaveBtn;
    private RoundedImageView mPhoto;

    /**
     * Photo waiting to be uploaded, as a "file:" or "content:" string; empty means none is
     * pending. createImageFile and getPhotoNameAndPath set it, and a camera cancel, a missing
     * camera permission or the start of an upload clear it.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Remote image shown in mPhoto; rebuilt by each fillProfile call.
     */
    private String mPhotoUrl = "";

    /**
     * Lives in the activity's toolbar rather than in this fragment's layout; refreshProfile hides
     * it.
     */
    private AppCompatSpinner spinner;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFMListener = (FragmentManagerListener) activity;

        } catch (ClassCastException e) {
            // Rethrows with the activity's description so the crash names the host that lacks the
            // interface.
            throw new ClassCastException(activity.toString()
                    + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_myprofile, container, false);
        createViews(view);
        return view;
    }

    public void createViews(ViewGroup view) {
        // Looked up in the activity, not in view, so the activity layout must contain
        // spinner_toolbar or refreshProfile fails on a null spinner.
        spinner = (AppCompatSpinner)getActivity().findViewById(R.id.spinner_toolbar);
        mFirstName = (TextView) view.findViewById(R.id.firstName);
        mLastName = (TextView) view.findViewById(R.id.lastName);
        mDescription = (TextView) view.findViewById(R.id.description);
        mPosition = (TextView) view.findViewById(R.id.position);
        mSaveBtn = (Button) view.findViewById(R.id.saveProfile);
        mPhoto = (RoundedImageView) view.findViewById(R.id.photo);
        MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.getSupportActionBar().setTitle(R.string.c_profile);
    }

    /**
     * Copies the cached profile into the views. The photo URL comes from PROFILE_IMAGE_URL, or
     * from the second URL key when that one is empty; if both are empty, the bundled profile_photo
     * drawable is shown.
     */
    private void fillProfile() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFirstName.setText(Utils.parseText(pref.getString("com.telrivik.android.sdm2016.PROFILE_FIRSTNAME", "")));
        mLastName.setText(Utils.parseText(pref.getString("com.telrivik.android.sdm2016.PROFILE_LASTNAME", "")));
        mPosition.setText(Utils.parseText(pref.getString("com.telrivik.android.sdm2016.PROFILE_HEADLINE", "")));
        mDescription.setText(Utils.parseText(pref.getString("com.telrivik.android.sdm2016.PROFILE_DESCRIPTION", "")));
        // Reset first so a URL from an earlier call is not reused when both keys are now empty.
        mPhotoUrl = "";
        if (!pref.getString("com.telrivik.android.sdm2016.PROFILE_IMAGE_URL","").isEmpty()) {
            mPhotoUrl = pref.getString("com.telrivik.android.sdm2016.PROFILE_IMAGE_URL", "");
        } else if(!pref.getString("com.telrivik.android.sdm2016.LINKEDIN_URL","").isEmpty()) {
            mPhotoUrl = pref.getString("com.telrivik.android.sdm2016.LINKEDIN_URL","");
        }
        if (!mPhotoUrl.isEmpty()) {
            // These permission requests do not block; the image load below runs whatever the user
            // answers.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.INTERNET}, 0);
            }

            AssetsLoader.getImageLoader(getActivity()).DisplayImage(mPhotoUrl, mPhoto);
        } else {
            mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.profile_photo));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setToolbarTitle(R.string.c_profile);
        // Handlers are attached before the fetch starts; both need the views that onCreateView
        // already built.
        attachEvents();
        refreshProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((MainActivity) getActivity()).setToolbarTitle(R.string.c_profile);
        // Only the gallery code 200 and the camera code 100 are handled; other codes fall through
        // the switch.
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // data.getData() is the picked image's URI. getPhotoNameAndPath stores it in
                    // mCurrentPhotoPath as a "file:" or "content:" string, which is used both for
                    // this preview and for the upload on the next save.
                    getPhotoNameAndPath(data.getData());
                    if (mCurrentPhotoPath != null) {
                        setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // The intent's data is not read, because the camera wrote to the file from
                // createImageFile, whose path mCurrentPhotoPath already holds.
                if (resultCode == Activity.RESULT_OK) {
                    if (mCurrentPhotoPath != null) {
                        setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cleared so the next save does not upload a file the camera never wrote. A
                    // cancelled gallery pick leaves any earlier path in place.
                    mCurrentPhotoPath = "";
                    Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setPhotoFromURI(Uri uri) {
        // Picasso loads the image off the main thread and sets it on mPhoto when it is ready.
        Picasso.with(getActivity())
                .load(uri).into(mPhoto);
    }

    private void getPhotoNameAndPath(Uri selectedImage) {
        mCurrentPhotoPath = selectedImage.toString();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                if (picturePath != null) {
                    mCurrentPhotoPath = picturePath;
                }
            }

            // Closed only when the query returned a cursor; a null cursor leaves the URI string as
            // the result.
            cursor.close();
        }

        // The DATA column holds a bare filesystem path, and Uri.parse in setPhotoFromURI and
        // Utils.encode get a string with a scheme prefix.
        if(!mCurrentPhotoPath.startsWith("file:") && !mCurrentPhotoPath.startsWith("content:")) {
            mCurrentPhotoPath = "file:" + mCurrentPhotoPath;
        }
    }

    private void attachEvents() {
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                MyProfilePhotoDialogFragment dialog = MyProfilePhotoDialogFragment.newInstance();
                // Setting this fragment as the target lets the dialog reach it even though the
                // dialog is shown through the fragment manager.
                dialog.setTargetFragment(UserProfileDetailsFragment.this, REQUEST_CHOOSE_ADD_TYPE);
                dialog.show(fm, "dialog");
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only first and last name must be non-empty; position and description may be
                // blank.
                if (mFirstName.getText().toString().length() > 0 &&
                        mLastName.getText().toString().length() > 0) {
                    updateProfile();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_toast_add_profile_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Sends the text fields, with this fragment's onDataReceived and onFailure as callbacks. If a
     * photo is pending, it then issues a separate upload with its own toasts, regardless of how
     * the text update turns out.
     */
    private void updateProfile() {
        com.telrivik.android.app.myprofile.Model model = new com.telrivik.android.app.myprofile.Model(getActivity());
        model.updateProfile(mFirstName.getText().toString(), mLastName.getText().toString(),
                mPosition.getText().toString(), mDescription.getText().toString(), this,this);
        if (!mCurrentPhotoPath.isEmpty()) {
            // The path is cleared as soon as it is encoded, so a second save does not send the
            // same photo again, even if this upload fails.
            String photoStream = Utils.encode(getActivity(), mCurrentPhotoPath);
            mCurrentPhotoPath = "";
            model.uploadPhoto(photoStream, new OnDataReceivedListener<String>() {
                @Override
                public void onDataReceived(String data) {
                    // The reply can arrive after the fragment is detached; without an activity
                    // there is nothing to toast into.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.profile_photo_upload_success), Toast.LENGTH_SHORT).show();
                }
            }, new OnDataFailureListener() {
                @Override
                public void onFailure(com.telrivik.android.utils.api.Error error) {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.profile_photo_upload_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Failure of the text update: the preferences are left untouched, so the next fillProfile
     * shows the previous values.
     */
    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.profile_update_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores what the views hold now, not data from the reply; the photo URL key is not touched
     * here.
     */
    @Override
    public void onDataReceived(String data) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.profile_update_success), Toast.LENGTH_SHORT).show();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pref.edit()
                .putString("com.telrivik.android.sdm2016.PROFILE_FIRSTNAME", mFirstName.getText().toString())
                .putString("com.telrivik.android.sdm2016.PROFILE_LASTNAME",mLastName.getText().toString())
                .putString("com.telrivik.android.sdm2016.PROFILE_HEADLINE", mPosition.getText().toString())
                .putString("com.telrivik.android.sdm2016.PROFILE_DESCRIPTION", mDescription.getText().toString())
                .apply();
    }
    /**
     * Reads PROFILE_ID and the "token" key, the key that registration's getToken writes. In both
     * outcomes the views are then filled from the preferences.
     */
    public  void refreshProfile() {
        spinner.setVisibility(View.INVISIBLE);
        String profileId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.telrivik.android.sdm2016.PROFILE_ID","");
        String profileToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("token","");
        // Unqualified Model resolves to this package's class, not the myprofile Model used in
        // updateProfile.
        Model model = new Model(getActivity());
        model.getUserProfile(profileId, profileToken,new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // If any of the seven keys is missing, getString throws before apply(), so
                    // nothing is written and the old cache is shown.
                    pref.edit()
                            .putString("com.telrivik.android.sdm2016.PROFILE_FIRSTNAME", json.getString("firstname"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_LASTNAME", json.getString("lastname"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_HEADLINE", json.getString("headline"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_DESCRIPTION", json.getString("description").isEmpty()?"":json.getString("description"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_COMPANY_NAME", json.getString("company_name"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_COMPANY_POSITION", json.getString("company_position"))
                            .putString("com.telrivik.android.sdm2016.PROFILE_IMAGE_URL", json.getString("image_url"))
                            .apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure too, so the views always show whatever cache exists.
                fillProfile();
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                if (getActivity() == null) {
                    return;
                }
                fillProfile();
            }
        });
    }
    public void actionAfterSave() {

    }

    @Override
    public void onAddTypeSelected(int addType) {
        switch (addType) {
            case UserProfileDetailsFragment.AddTypes.TYPE_PHOTO:
               startCamera();
                break;
            case UserProfileDetailsFragment.AddTypes.TYPE_GALLERY:
                openGallery();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only display the logout button if enabled in resources
        boolean displayLogout = getResources().getBoolean(R.bool.c_show_profile_logout);
        // The menu is added only when the c_show_profile_logout resource is true, so the logout
        // item exists only then.
        if (displayLogout) {
            inflater.inflate(R.menu.social, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // The logout runs only from the Runnable, that is, after the user confirms in the
            // alert.
            User.showLogoutAlert(getActivity(), new Runnable() {
                @Override
                public void run() {
                    doLogout();
                }
            });
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void doLogout() {
        // Log out and go back to the profile screen.
        User.logout(getActivity());
        // The host is told about the logout before the fragment is replaced.
        mFMListener.onLogOut();
        mFMListener.replaceWithFragment(new MyProfileFragment());
    }

    private void openGallery() {
        // Picks from external image storage; the result returns under code 200 to
        // onActivityResult.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, REQUEST_SELECT_PHOTO);
    }

    /**
     * Does nothing if no app handles ACTION_IMAGE_CAPTURE. Otherwise it launches the camera when
     * the file path exists and CAMERA is granted. Without the permission it clears the path that
     * createImageFile just set, shows a toast and requests the permission. If the file path failed
     * while the permission is granted, it shows an error toast.
     */
    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null && ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mCurrentPhotoPath = "";
                Toast.makeText(getActivity(), getResources().getString(R.string.update_app_permissions), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        0);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only builds a path named like "JPEG_<current millis>.jpg" in the public Pictures folder;
     * nothing is created on disk here. It also sets mCurrentPhotoPath as a side effect, before
     * startCamera has checked the camera permission.
     */
    private File createImageFile() throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }
}
