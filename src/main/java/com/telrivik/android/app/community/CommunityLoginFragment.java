package com.telrivik.android.app.community;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.app.messages.conversations.ChooseContactFragment;
import com.telrivik.android.user.UserLoginFragment;

/**
 * Sign-in screen of the community section; once signed in it shows the attendee list.
 */
public class CommunityLoginFragment extends UserLoginFragment {

    @Override
    public void authorizationCompleted() {
        mFMListener.replaceWithFragment(new AttendeesFragment());
    }

    /**
     * The attendee list as ChooseContactFragment fills and shows it; a tap here opens the
     * attendee's details instead of a message thread.
     */
    public static class AttendeesFragment extends ChooseContactFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((ListView) getView().findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cursor user = (Cursor) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), CommunityDetailsActivity.class);
                    intent.putExtra(CommunityDetailsFragment.KEY_USER_ID, user.getString(user.getColumnIndex("id_user")));
                    startActivity(intent);
                }
            });
        }
    }
}
