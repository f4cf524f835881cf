/*
 * Lists every stored user except the signed-in profile so one can be picked to message, and
 * refreshes the stored users from the server. Once the activity exists, it sends an analytics
 * screen hit and asks Model for the user list, with this fragment as both success and failure
 * listener. It then shows the local users at once and starts a cursor loader over the same query.
 * saveUsers upserts the server answer into the users provider before the loader is initialised
 * again, and tapping a row opens the message thread with that user and closes the picker.
 */
package com.telrivik.android.app.messages.conversations;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.community.CommunityCursorAdapter;
import com.telrivik.android.app.community.Model;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseContactFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener,
    OnDataReceivedListener<String> {
  private CommunityCursorAdapter mAdapter;
  private ListView mLinkedinAttendeesList;
  private String mID;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_community, container, false);
    createViews(view);
    return view;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Tracker tracker = App.getGaTracker();
    tracker.setScreenName("Android: Community List");
    tracker.send(new HitBuilders.AppViewBuilder().build());
    getUsersData();
    setData();
    attachEvents();
  }

  private void attachEvents() {
    mLinkedinAttendeesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor user = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), MessagesThreadActivity.class);
        // Extras are read by column name from the adapter's cursor for the tapped position; the
        // name is first and last name joined by a single space.
        intent.putExtra("KEY_ID_PARTNER", user.getLong(user.getColumnIndex("id_user")));
        intent.putExtra("KEY_CONTACT_URL", user.getString(user.getColumnIndex("image_url")));
        intent.putExtra("KEY_CONTACT_NAME",
            user.getString(user.getColumnIndex("firstname")) + " " + user.getString(
                user.getColumnIndex(
        "lastname")));
        startActivity(intent);
        // Finishing the picker means that leaving the thread screen does not return to it.
        getActivity().finish();
      }
    });
  }

  private void createViews(View view) {
    mLinkedinAttendeesList = (ListView) view.findViewById(R.id.list);
  }

  private void setData() {
    // The stored profile id is kept in mID because onCreateLoader reuses it for the same
    // exclusion, so this must run before initLoader below.
    mID = PreferenceManager.getDefaultSharedPreferences(getActivity())
        .getString("com.telrivik.android.sdm2016.PROFILE_ID", "");
    Cursor cursor = getActivity().getContentResolver()
        .query(TelrivikContract.UsersEntry.CONTENT_URI, null, "id_user NOT LIKE ?",
            new String[] {
                mID
            }, null);
    // This first cursor is queried directly so the list has data before the loader delivers;
    // changeCursor in onLoadFinished later swaps it out and closes it.
    mAdapter = new CommunityCursorAdapter(getActivity(), cursor);
    mLinkedinAttendeesList.setAdapter(mAdapter);
    getLoaderManager().initLoader(0, null, ChooseContactFragment.this);
  }

  private void getUsersData() {
    Model model = new Model(getActivity());
    model.getUsers(ChooseContactFragment.this, ChooseContactFragment.this);
  }

  @Override public void onDataReceived(String data) {
    // The answer can arrive after the fragment has left its activity, and without a Context there
    // is nowhere to store the users, so the answer is dropped.
    if (getActivity() != null) {
      try {
        saveUsers(getActivity(), data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Loader id 0 was already set up in setData, so this call reuses that loader instead of
      // building a new one.
      getLoaderManager().initLoader(0, null, this);
    }
  }

  /**
   * Stores the users of a dmsUsers/getAll answer. CommunityDetailsFragment stores them the same
   * way when the user it shows is not stored yet.
   */
  public static void saveUsers(Context context, String data) throws JSONException {
    JSONArray json = new JSONArray(data);
    Cursor usersCursor = context.getContentResolver()
        .query(TelrivikContract.UsersEntry.CONTENT_URI, null, null, null, null);
    // Checked once, before any row is written, so when the table started empty every object in
    // this answer is inserted directly, skipping the update attempt.
    boolean isEmpty = usersCursor.getCount() == 0;
    for (int i = 0; i < json.length(); i++) {
      JSONObject jsonObj = json.getJSONObject(i);
      manageUsers(context, jsonObj, isEmpty);
    }
  }

  @Override public void onFailure(com.telrivik.android.utils.api.Error error) {

  }

  private static void manageUsers(Context context, JSONObject jsonObj, boolean isEmpty)
      throws JSONException {
    // isNull is true both for a missing key and for JSON null, so objects without an added_from
    // value are not stored at all.
    if (jsonObj.isNull("added_from")) {
      return;
    }
    ContentValues cv = new ContentValues();
    // id_user is the only field read without a null check, so an object lacking it throws
    // JSONException and ends saveUsers for the remaining objects.
    cv.put("id_user", jsonObj.getInt("id_user"));
    cv.put("firstname", jsonObj.isNull("firstname") ? "" : jsonObj.getString("firstname"));
    cv.put("lastname", jsonObj.isNull("lastname") ? "" : jsonObj.getString("lastname"));
    // Stored as 1 whenever the key holds any non-null value, and 0 when it is null or absent; the
    // value itself is not read.
    cv.put("is_favorite", jsonObj.isNull("is_favorite") ? 0 : 1);
    cv.put("description",
        jsonObj.isNull("description") ? "" : jsonObj.getString("description"));
    cv.put("headline", jsonObj.isNull("headline") ? "" : jsonObj.getString("headline"));
    cv.put("country_name",
        jsonObj.isNull("country_name") ? "" : jsonObj.getString("country_name"));
    cv.put("image_url", jsonObj.isNull("image_url") ? "" : jsonObj.getString("image_url"));
    cv.put("email", jsonObj.isNull("email") ? "" : jsonObj.getString("email"));
    cv.put("phone", jsonObj.isNull("phone") ? "" : jsonObj.getString("phone"));
    cv.put("facebook", "");
    cv.put("linked_in", "");
    cv.put("twitter", "");
    cv.put("added_from", jsonObj.isNull("added_from") ? "" : jsonObj.getString("added_from"));
    cv.put("experience", jsonObj.isNull("experience") ? "" : jsonObj.getString("experience"));
    cv.put("education", jsonObj.isNull("education") ? "" : jsonObj.getString("education"));
    updateOrInsert(context, isEmpty, TelrivikContract.UsersEntry.CONTENT_URI, cv,
        "id_user LIKE ? ",
        new String[] {
            String.valueOf(jsonObj.getLong("id_user"))
        });
  }

  private static void updateOrInsert(Context context, boolean isEmpty, Uri uriUsers,
      ContentValues cv, String selection, String[] selectionArgs) {
    // Update first and insert when no row matched: with user 5 stored and an answer holding users
    // 5 and 7, user 5 is updated and user 7 gets a new row.
    if (isEmpty) {
      context.getContentResolver().insert(uriUsers, cv);
    } else {
      int updated_rows_count = context.getContentResolver()
          .update(uriUsers, cv, selection, selectionArgs);
      if (updated_rows_count == 0) {
        context.getContentResolver().insert(uriUsers, cv);
      }
    }
  }

  /**
   * Uses the same selection as the first query in setData, so the loaded cursor also leaves out
   * the stored profile id.
   */
  @Override public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    return new CursorLoader(getActivity(), TelrivikContract.UsersEntry.CONTENT_URI, null,
        "id_user NOT LIKE ?", new String[] {
        mID
    }, null);
  }

  @Override public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // changeCursor closes the cursor it replaces; a null result leaves the current one shown.
    if (cursor != null) mAdapter.changeCursor(cursor);
  }

  @Override public void onLoaderReset(Loader<Cursor> cursorLoader) {
    mAdapter.changeCursor(null);
  }

}
