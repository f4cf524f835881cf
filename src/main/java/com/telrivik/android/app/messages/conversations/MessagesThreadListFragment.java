/*
 * Shows the conversation list and mirrors the server's threads and messages into the local
 * provider. On creation it starts a cursor loader over the threads table and fills the adapter
 * from a direct query. It then calls refreshList, which shows the progress bar and asks Model for
 * the threads. onDataReceived replaces the stored threads, then requests each partner's messages
 * and stores them. Tapping a row opens that thread, and the add button opens the contact picker. A
 * delete request from the adapter goes through a confirm dialog and a server call before the list
 * is refreshed.
 */
package com.telrivik.android.app.messages.conversations;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.Model;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesThreadListFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor>, OnDataReceivedListener<String>,
    OnDataFailureListener, ThreadListCursorAdapter.DeleteThreadListener {

  private ActionBar toolbar;
  private ListView mList;

  private ThreadListCursorAdapter mAdapter;
  private ProgressBar mProgress;
  private FrameLayout mEmptyScreen;
  private FrameLayout mAddMsg;

  @Nullable @Override public View onCreateView(final LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_messages_conversations, container, false);
    // The cast requires the host to be MainActivity; the action bar is kept so that onViewCreated
    // can set its title.
    toolbar = ((MainActivity) getActivity()).getSupportActionBar();
    return v;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar.setTitle(getString(R.string.c_messages));
    mList = (ListView) view.findViewById(R.id.listView);
    mAddMsg = (FrameLayout) view.findViewById(R.id.addNew);
    mProgress = (ProgressBar) view.findViewById(R.id.progress);
    mEmptyScreen = (FrameLayout) view.findViewById(R.id.emptyScreen);
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("Burrton", view.getTag() + "!");
        onListItemClick(view, position, id);
      }
    });
  }

  private void onListItemClick(View view, int position, long id) {
    Cursor cursor = mAdapter.getCursor();
    // The adapter's cursor must be moved to the tapped row before reading, and the partner id
    // comes from the thread's id_partner column.
    cursor.moveToPosition(position);
    Intent intent = new Intent(getActivity(), MessagesThreadActivity.class);
    intent.putExtra("KEY_ID_PARTNER", cursor.getLong(cursor.getColumnIndex("id_partner")));
    intent.putExtra("KEY_CONTACT_NAME",
        cursor.getString(cursor.getColumnIndex("firstname")) + " " + cursor.getString(
            cursor.getColumnIndex("lastname")));
    intent.putExtra("KEY_CONTACT_URL", cursor.getString(cursor.getColumnIndex("image_url")));
    startActivity(intent);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The loader watches the threads table that refreshList rewrites, while the adapter also gets
    // a direct query so it has a cursor before the first load finishes.
    getLoaderManager().initLoader(0, null, this);
    Cursor c = getActivity().getContentResolver()
        .query(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null, null, null);
    // Passing this as DeleteThreadListener routes the adapter's delete requests to
    // onDeleteThreadListener.
    mAdapter = new ThreadListCursorAdapter(getActivity(), c, this);
    mList.setAdapter(mAdapter);
    mAddMsg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(getActivity(), ChooseContactActivity.class));
      }
    });

    // The server refresh only starts when the local query returned a cursor.
    if (c != null) {
      refreshList();
    }
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(getActivity(), TelrivikContract.ThreadsEntry.CONTENT_URI, null,
        null, null, null);
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    mAdapter.swapCursor(data);
    // The empty screen appears only when no refresh is running and the cursor has no rows, so an
    // empty table during a refresh shows the progress bar instead.
    showEmptyScreen(mProgress.getVisibility() != View.VISIBLE && data.getCount() == 0);
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override public void onDataReceived(final String data) {
    if (getActivity() == null) {
      return;
    }
    ContentResolver resolver = getActivity().getContentResolver();
    // All threads are replaced by the answer. Messages are removed only where is_added is "0", the
    // value given to every downloaded message below, so other messages survive the refresh.
    resolver.delete(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null);
    resolver.delete(TelrivikContract.MessagesEntry.CONTENT_URI, "is_added LIKE ?",
        new String[] {
            "0"
        });
    try {
      JSONArray json = new JSONArray(data);


      for (int i = 0; i < json.length(); i++) {
        JSONObject jsonObj = json.getJSONObject(i);
        // Kept final because the per-partner message listener below reads it to tag each stored
        // message with its conversation partner.
        final long id_partner = jsonObj.getLong("id_partner");
        ContentValues cv = new ContentValues();
        cv.put("id_conversation", jsonObj.getLong("id_conversation"));
        cv.put("id_partner", id_partner);
        cv.put("id_sender", jsonObj.getLong("id_sender"));
        cv.put("id_receiver", jsonObj.getLong("id_receiver"));
        cv.put("sent_at", Utils.getTimeStamp(jsonObj.getString("sent_at")));
        cv.put("message", jsonObj.getString("message"));
        cv.put("firstname", jsonObj.getString("firstname"));
        cv.put("lastname", jsonObj.getString("lastname"));
        cv.put("image_url", jsonObj.getString("image_url"));

        cv.put("unread_messages", jsonObj.getInt("unread_messages"));
        resolver.insert(TelrivikContract.ThreadsEntry.CONTENT_URI, cv);

        // One message request per thread, and each answer is stored on its own; its listener
        // checks for a detached fragment again because it needs the activity's resolver.
        Model.with(getActivity()).getMessages(id_partner, 100, new OnDataReceivedListener<String>() {
          @Override public void onDataReceived(String data) {
            if (getActivity() == null) {
              return;
            }
            try {
              JSONArray json = new JSONArray(data);

              Log.d("Messages", "partner "+id_partner+" <>" + json.length());


              for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObj = json.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("id_partner", id_partner);
                cv.put("id_sender", jsonObj.getLong("id_sender"));
                cv.put("id_receiver", jsonObj.getLong("id_receiver"));

                cv.put("is_read", jsonObj.getInt("is_read"));
                cv.put("sent_at", Utils.getTimeStamp(jsonObj.getString("sent_at")));
                cv.put("sent_at_day",
                    Utils.getSendDay(Utils.getTimeStamp(jsonObj.getString("sent_at"))));
                // Marking downloaded messages with "0" lets the next refresh delete and re-fetch
                // them while leaving other rows in place.
                cv.put("is_added", "0");
                cv.put("message", jsonObj.getString("message"));
                cv.put("is_from_organizer", jsonObj.getString("is_from_organizer"));
                getActivity().getContentResolver()
                    .insert(TelrivikContract.MessagesEntry.CONTENT_URI, cv);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new OnDataFailureListener() {
          @Override public void onFailure(com.telrivik.android.utils.api.Error error) {

          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } finally {
      // The progress bar is hidden in finally so it clears even when parsing throws partway;
      // thread rows written before the error stay stored.
      showProgress(false);
    }
  }

  @Override public void onFailure(com.telrivik.android.utils.api.Error error) {
    // A failed thread request only hides the progress bar, and the stored threads are left as they
    // were.
    showProgress(false);
  }

  /**
   * Refreshes from the server only for a nonzero count: for example, 0 leaves the list as stored,
   * and 3 triggers refreshList().
   */
  public void refreshList(int unreadMessages) {
    if (unreadMessages != 0) {
      refreshList();
    }
  }

  /**
   * Each call issues a new getThreads request; the answer arrives in onDataReceived or onFailure,
   * and both hide the progress bar again.
   */
  public void refreshList() {
    showProgress(true);
    Model.with(getActivity()).getThreads(this, this);
  }

  private void showProgress(boolean show) {
    mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * The list and the empty screen are always shown opposite to each other.
   */
  private void showEmptyScreen(boolean show) {
    mList.setVisibility(show ? View.GONE : View.VISIBLE);
    mEmptyScreen.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Called by the adapter with the thread id to delete; nothing is removed until the user
   * confirms.
   */
  @Override public void onDeleteThreadListener(final String id) {
    showAlert(id);
  }

  private void showAlert(final String id) {
    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.c_messages_delete_thread))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            deleteThread(id);
          }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  private void deleteThread(String id) {
// The list is refreshed only when the server answers with the exact text true; any other answer or
// a failure leaves the list unchanged.
Model.with(getActivity()).deleteConversation(id, new OnDataReceivedListener<String>() {
  @Override public void onDataReceived(String data) {
    if (getActivity() == null) {
      return;
    }
    if (data.equals("true")) {
      refreshList();
    }
  }
}, new OnDataFailureListener() {
  @Override public void onFailure(com.telrivik.android.utils.api.Error error) {

  }
});
  }
}
