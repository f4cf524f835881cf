/*
 * Offers the user a choice between taking a photo and picking one from the gallery for the profile
 * picture. The answer goes to the target fragment, which must implement OnAddTypeSelectedListener,
 * as a UserProfileDetailsFragment.AddTypes code, and the dialog then closes. Button listeners are
 * set in onActivityCreated and only when a target fragment is set.
 */
package com.telrivik.android.app.myprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telrivik.android.R;
import com.telrivik.android.user.UserProfileDetailsFragment;

/**
 * Okno, ktore pojawia sie, gdy uzytkownik
 * chce zmienic zdjecie w profilu.
 */

public class MyProfilePhotoDialogFragment extends DialogFragment {

    private Button mTakePhotoBtn;
    private Button mChooseFromGalleryBtn;

    private OnAddTypeSelectedListener mOnPhotoAddedListener;

    public static MyProfilePhotoDialogFragment newInstance() {
        MyProfilePhotoDialogFragment d = new MyProfilePhotoDialogFragment();
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because the AlertDialog hosts it as its custom
        // view.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_choose_add_type, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        setStyle(STYLE_NO_TITLE, getTheme());

        createViews(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A null target casts to null without error; only a target of the wrong type triggers
            // dismiss.
            mOnPhotoAddedListener = (OnAddTypeSelectedListener) getTargetFragment();
        } catch (ClassCastException e) {
            dismiss();
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a target fragment no click listeners are attached, so both buttons do nothing.
        if (getTargetFragment() != null) {
            attachEvents();
        }
    }

    private void createViews(View view) {
        mTakePhotoBtn = (Button) view.findViewById(R.id.takePhotoBtn);
        mChooseFromGalleryBtn = (Button) view.findViewById(R.id.chooseFromGalleryBtn);
    }

    private void attachEvents() {
        try {
            // Reads the target again so the listener matches the target fragment at this point in
            // the lifecycle.
            mOnPhotoAddedListener = (OnAddTypeSelectedListener) getTargetFragment();
        } catch (ClassCastException e) {
            dismiss();
        }
        mTakePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports TYPE_PHOTO to the target and then closes the dialog; the gallery button
                // does the same with TYPE_GALLERY.
                mOnPhotoAddedListener.onAddTypeSelected(UserProfileDetailsFragment.AddTypes.TYPE_PHOTO);
                getDialog().dismiss();
            }
        });
        mChooseFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPhotoAddedListener.onAddTypeSelected(UserProfileDetailsFragment.AddTypes.TYPE_GALLERY);
                getDialog().dismiss();
            }
        });
    }

    /**
     * Interfejs obsługujący zdarzenia, kiedy użytkownik wybierze opcję
     * (zrobienie zdjęcia/ wybranie z galerii).
     */
    public interface OnAddTypeSelectedListener {
        /**
         * Receives the chosen UserProfileDetailsFragment.AddTypes code.
         */
        void onAddTypeSelected(int code);
    }
}
