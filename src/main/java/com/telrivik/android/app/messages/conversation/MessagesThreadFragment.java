/*
 * Shows one conversation with a partner as an expandable list read from the local content
 * provider, and keeps that store in step with the server. onCreate reads the partner id, name and
 * avatar URL from the arguments, onViewCreated adds a header and a footer holding the message box,
 * and onActivityCreated fills the header, sets an adapter and asks the server to mark the thread
 * read. refreshList fetches the partner's messages, stores the new ones, and getMessages then
 * reloads the list through loader 0. A sent message is first stored as a pending row (is_added 1)
 * and is settled when the server answers.
 */
package com.telrivik.android.app.messages.conversation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.community.CommunityDetailsActivity;
import com.telrivik.android.app.messages.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Network;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.views.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesThreadFragment
        extends Fragment
        implements OnDataFailureListener,
                   OnDataReceivedListener<String>,
                   LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys; their values equal the activity's extra keys, but each class declares its own
     * copy.
     */
    public static final String KEY_ID_PARTNER = "KEY_ID_PARTNER";
    public static final String KEY_CONTACT_NAME = "KEY_CONTACT_NAME";
    public static final String KEY_CONTACT_URL = "KEY_CONTACT_URL";

    private ExpandableListView       mList;
    private ThreadExpandableCursorTreeAdapter mExpandableTreeAdapter;

    private RoundedImageView mContactAvatarIV;
    private TextView  mContactLetterTV;
    private TextView  mContactNameTV;
    private ProgressBar mProgress;

    private EditText   mMsgET;
    private Button     mSendMsgBtn;

    /**
     * Footer row holding the message box and send button, so they sit after the last message
     * inside the list.
     */
    private View       mFooterView;

    /**
     * Read from the arguments, or 0 when absent; it scopes every query, update and delete in this
     * class.
     */
    private long       mIdPartner;
    private String     mContactName;
    private String     mContactUrl;

    private RelativeLayout mAvatar;
    /**
     * Set only by this class's own onLoadFinished, so it is null when onActivityCreated builds the
     * first adapter on a fresh start.
     */
    private Cursor mCursor;

    /**
     * Values go into arguments because the framework recreates fragments through the no-argument
     * constructor and restores the bundle, which lets onCreate read them again.
     */
    public static MessagesThreadFragment create(long idPartner, String contactName, String contactUrl) {

        Bundle args = new Bundle();
        args.putLong(KEY_ID_PARTNER, idPartner);
        args.putString(KEY_CONTACT_NAME, contactName);
        args.putString(KEY_CONTACT_URL, contactUrl);
        MessagesThreadFragment f = new MessagesThreadFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mIdPartner = getArguments().getLong(KEY_ID_PARTNER, 0);
        mContactName = getArguments().getString(KEY_CONTACT_NAME);
        mContactUrl = getArguments().getString(KEY_CONTACT_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_thread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mList = (ExpandableListView) view.findViewById(R.id.listView);

        mAvatar = (RelativeLayout) view.findViewById(R.id.avatar);
        mContactNameTV = (TextView)view.findViewById(R.id.contactName);
        mContactLetterTV = (TextView)view.findViewById(R.id.contactLetter);
        mContactAvatarIV = (RoundedImageView)view.findViewById(R.id.contactAvatar);
        mProgress = (ProgressBar)view.findViewById(R.id.progress);

        // Header and footer are inflated with mList as parent but not attached, so they get list
        // layout params. They are added here, before onActivityCreated sets an adapter, which
        // older platform versions require.
        mFooterView = getLayoutInflater(savedInstanceState).inflate(R.layout.listfooter_thread, mList, false);

        mSendMsgBtn = (Button)mFooterView.findViewById(R.id.sendBtn);
        mMsgET = (EditText)mFooterView.findViewById(R.id.msgbox);

        mList.addHeaderView(getLayoutInflater(savedInstanceState).inflate(R.layout.listheader_thread, mList, false));
        mList.addFooterView(mFooterView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mContactNameTV.setText(mContactName);

        // if contact name is null then set an empty string for mContactLetterTV
        if(mContactName == null) {

            mContactLetterTV.setText("");
        } else {

            // get first letter
            mContactLetterTV.setText(mContactName.substring(0, 1));
        }

        // The image loads only for a non-empty URL; otherwise the avatar view is left as laid out.
        if(mContactUrl != null && !mContactUrl.isEmpty()) {

            // fill contact picture
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(mContactUrl, mContactAvatarIV);
        }

        // Built from mCursor, which is still null on first creation, so rows appear only once a
        // loader delivers them.
        mExpandableTreeAdapter = new ThreadExpandableCursorTreeAdapter(mCursor, getActivity(), mIdPartner);
        mList.setAdapter(mExpandableTreeAdapter);

        attachEvents();

        // A failure is ignored and leaves the local unread count unchanged.
        Model.with(getActivity()).markAsRead(mIdPartner, new OnDataReceivedListener<String>() {

            @Override
            public void onDataReceived(String data) {

                // update threads db table
                // set unread_message=0 for a specific id_partner
                ContentValues values = new ContentValues();
                values.put("unread_messages", "0");

                // The reply can arrive after detaching; getActivity is then null, and both the
                // update and the refresh are skipped.
                if (getActivity() != null) {

                    // A string of digits holds no LIKE wildcards, so "42" matches only id_partner
                    // 42.
                    getActivity().getContentResolver().update(
                            TelrivikContract.ThreadsEntry.CONTENT_URI,
                            values,
                            "id_partner LIKE ? ",
                            new String[]{String.valueOf(mIdPartner)});

                    refreshList();
                }
            }
        }, new OnDataFailureListener() {

            @Override
            public void onFailure(Error err) {

                // ignore error
            }
        });
    }

    private void attachEvents() {

        mAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CommunityDetailsActivity.class);
                // The partner id is passed as a String, not a long.
                intent.putExtra("KEY_USER_ID", String.valueOf(mIdPartner));
                startActivity(intent);
            }
        });

        // display send button only while a message is entered
        mMsgET.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            // Runs on each edit: length 0 makes the button INVISIBLE, which still keeps its space,
            // and any other length makes it VISIBLE.
            public void onTextChanged(CharSequence s, int start, int before, int count){

                // if text is empty ,hide send button
                mSendMsgBtn.setVisibility((s.length()==0)?View.INVISIBLE:View.VISIBLE);
            }
        });

        // when user clicks on send message button
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get entered message
                String message = mMsgET.getText().toString();

                // The checks run in order, empty text first and then connectivity; nothing is
                // stored or sent unless both pass.
                if (message.isEmpty()) {

                    // empty message, do nothing
                    Toast.makeText(getActivity(), getString(R.string.messages_empty_msg), Toast.LENGTH_SHORT).show();

                } else if(!Network.hasNetworkConnection(getActivity())) {

                    // no connection, do nothing
                    Toast.makeText(getActivity(), getString(R.string.messages_no_conneciton), Toast.LENGTH_SHORT).show();

                } else {

                    // clear the edittext for entering message
                    mMsgET.setText("");

                    // save message to db first
                    Long ts = System.currentTimeMillis();

                    // Pending row: id_sender is 0 rather than a partner id, is_read is 1, and
                    // is_added 1 marks it as unconfirmed; sent_at_day comes from Utils.getSendDay,
                    // not from this class's getSendDay.
                    ContentValues values = new ContentValues();
                    values.put("id_partner", mIdPartner);
                    values.put("id_sender", 0);
                    values.put("id_receiver", mIdPartner);
                    values.put("is_read", "1");
                    values.put("sent_at", ts.toString());
                    values.put("sent_at_day", Utils.getSendDay(ts));
                    values.put("is_added", "1");
                    values.put("message", message);
                    values.put("is_from_organizer", "0");

                    // Inserted before the request starts, so the row exists whichever reply comes
                    // back.
                    getActivity().getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);

                    // The replies can arrive after the fragment is detached, so they keep the
                    // resolver to settle the stored row.
                    final ContentResolver resolver = getActivity().getContentResolver();

                    // send message
                    Model.with(getActivity()).sendMessage(
                            mIdPartner,
                            message,
                            new OnDataReceivedListener<String>() {

                                // Deletes every pending row for this partner, not only this
                                // message, and then refreshList fetches the server's copy, which
                                // is stored with is_added 0.
                                @Override
                                public void onDataReceived(String data) {

                                    ContentValues values = new ContentValues();
                                    values.put("is_added", "0");

                                    // remove the locally added message once it was sent
                                    resolver.delete(
                                            TelrivikContract.MessagesEntry.CONTENT_URI,
                                            "id_partner LIKE ? AND is_added LIKE ?",
                                            new String[]{String.valueOf(mIdPartner), "1"});

                                    // The delete above runs even after detaching because it uses
                                    // the kept resolver; the refresh needs an attached activity.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    refreshList();
                                }
                            },

                            new OnDataFailureListener() {

                        // The delete also matches sent_at equal to ts, so other pending messages
                        // for this partner stay.
                        @Override
                        public void onFailure(Error err) {

                            // The message was not sent: its row goes, and the text returns to the
                            // box so the user can send it again.
                            resolver.delete(
                                    TelrivikContract.MessagesEntry.CONTENT_URI,
                                    "id_partner LIKE ? AND is_added LIKE ? AND sent_at LIKE ?",
                                    new String[]{String.valueOf(mIdPartner), "1", ts.toString()});

                            if (getActivity() == null) {
                                return;
                            }

                            // message is the local captured from onClick, so the exact text that
                            // was sent returns to the box.
                            mMsgET.setText(message);
                            Toast.makeText(getActivity(), getString(R.string.messages_no_conneciton), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Selects the partner's MessagesEntry rows, oldest first; getMessages instead passes its own
     * callbacks that query ConversationEntry.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(
                getActivity(),
                TelrivikContract.MessagesEntry.CONTENT_URI,
                null, "id_partner LIKE ?",
                new String[]{String.valueOf(mIdPartner)}, "sent_at ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Keeping the cursor lets a later onActivityCreated build its adapter from data that is
        // already loaded.
        mCursor = data;

        // setup adapter
        mExpandableTreeAdapter = new ThreadExpandableCursorTreeAdapter(mCursor, getActivity(), mIdPartner);

        int loaderId = loader.getId();

        Log.d("onLoadFinish", loaderId + " <tree" + mExpandableTreeAdapter.getGroupCount());

        // Only a loader with id -1 also hands its data to setGroupCursor; any other id keeps the
        // adapter as the constructor built it.
        if (loaderId == -1) {

            mExpandableTreeAdapter.setGroupCursor(data);
        }

        mList.setAdapter(mExpandableTreeAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * initLoader creates loader 0 only the first time. Later calls reuse the existing loader with
     * these new callbacks and, if it already holds data, deliver that data to onLoadFinished
     * again.
     */
    private void getMessages() {

        // hide list progress
        showProgress(false);

        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

                return new CursorLoader(
                        getActivity(),
                        TelrivikContract.ConversationEntry.CONTENT_URI,
                        null, "id_partner LIKE ?",
                        new String[]{String.valueOf(mIdPartner)}, "sent_at ASC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {

                Log.d("tree", "getLoaderManager::onLoadFinished" + data.getCount());

                // Each delivery sets a fresh adapter, which drops the expansion state, so the loop
                // below expands every group again, e.g. 3 groups expand indexes 0, 1 and 2.
                mExpandableTreeAdapter = new ThreadExpandableCursorTreeAdapter(data, getActivity(), mIdPartner);
                mList.setAdapter(mExpandableTreeAdapter);

                // expand all groups
                for (int i = 0; i < mExpandableTreeAdapter.getGroupCount(); i++) {
                    mList.expandGroup(i);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> cursorLoader) {
            }
        });
    }

    /**
     * The activity calls this from onNewIntent: a count of 0 sends no request, while 3 or any
     * other non-zero value runs a full refresh.
     */
    public void refreshList(int unreadMessages) {

        // if the number of unread messages is > 0 then refresh
        // otherwise do nothing
        if (unreadMessages != 0) {

            refreshList();
        }
    }

    private void showProgress(boolean b) {

        // GONE, unlike INVISIBLE, frees the bar's space in the layout.
        mProgress.setVisibility(b?View.VISIBLE:View.GONE);
    }

    /**
     * Shows the progress and fetches from the server; getMessages hides it once rows are stored,
     * or the JSON error or failure path does.
     */
    public void refreshList() {

        showProgress(true);

        // get conversation (threads-messages)
        getConversation(mIdPartner);
    }

    /**
     * id_partner is passed in as a parameter, and the reply stores every row under it.
     */
    private void getConversation(final long id_partner) {

        Model.with(getActivity()).getMessages(id_partner, 100, new OnDataReceivedListener<String>() {

            @Override
            public void onDataReceived(String data) {

                // Once detached, the reply is dropped before anything is stored, and the progress
                // is left as it was.
                if (getActivity() == null) {
                    return;
                }

                try {

                    // A JSONException on any element ends the loop. Rows stored before it stay,
                    // and the catch hides the progress without reloading the list.
                    JSONArray msg_array = new JSONArray(data);

                    for(int i = 0; i < msg_array.length(); i++) {

                        JSONObject msg = msg_array.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        values.put("id_partner"       , id_partner);
                        values.put("id_sender"        , msg.getLong("id_sender"));
                        values.put("id_receiver"      , msg.getLong("id_receiver"));
                        values.put("is_read"          , msg.getInt("is_read"));
                        values.put("sent_at"          , Utils.getTimeStamp(msg.getString("sent_at")));
                        // Unlike the local send path, this uses the class's own getSendDay, which
                        // cuts sent_at down to the start of its day.
                        values.put("sent_at_day"      , getSendDay(Utils.getTimeStamp(msg.getString("sent_at"))));
                        values.put("is_added"         , "0");
                        values.put("message"          , msg.getString("message"));
                        values.put("is_from_organizer", msg.getString("is_from_organizer"));

                        // Looks for a stored row with the same partner, text and timestamp, so
                        // fetching the same messages twice stores each of them once.
                        Cursor cur = getActivity().getContentResolver().query(
                                TelrivikContract.MessagesEntry.CONTENT_URI,
                                null,
                                "id_partner LIKE ? AND message LIKE ? AND sent_at LIKE ? ",
                                new String[]{String.valueOf(id_partner), msg.getString("message"),
                                        String.valueOf(Utils.getTimeStamp(msg.getString("sent_at")))},
                                null);

                        // The row is inserted only when no match is found; a null cursor counts as
                        // no match.
                        if(cur == null || cur.getCount() == 0) {

                            // insert a thread message entry
                            getActivity().getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);
                        }

                        // Each cursor is closed within its own loop pass, so none stays open
                        // across items.
                        if (cur != null) {
                            cur.close();
                        }
                    }

                    // Once per reply, also for an empty array: hides the progress and reloads
                    // the list.
                    getMessages();

                } catch (JSONException e) {

                    e.printStackTrace();
                    showProgress(false);
                }
            }
        }, new OnDataFailureListener() {

            @Override
            public void onFailure(Error err) {

                // hide the progress shown by refreshList and tell the user
                showProgress(false);

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.c_general_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onFailure(Error err) {
    }

    /**
     * Rebuilds the thread table wholesale. It deletes every thread and every confirmed message
     * (is_added 0) while keeping pending ones, inserts one thread per array item, and starts one
     * message request per partner whose reply stores rows with the same duplicate check as
     * getConversation.
     */
    @Override
    public void onDataReceived(String data) {

        // clean up tables before
        // fill it with new values
        getActivity().getContentResolver().delete(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null);
        getActivity().getContentResolver().delete(
                TelrivikContract.MessagesEntry.CONTENT_URI,
                "is_added LIKE ?",
                new String[]{"0"});

        try {

            // A JSONException partway through keeps the threads already inserted; finally hides
            // the progress in either case, before any per-partner reply arrives.
            JSONArray array = new JSONArray(data);

            for(int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);
                final long id_partner = item.getLong("id_partner");

                ContentValues values = new ContentValues();
                values.put("id_conversation" , item.getLong("id_conversation"));
                values.put("id_partner"      , id_partner);
                values.put("id_sender"       , item.getLong("id_sender"));
                values.put("id_receiver"     , item.getLong("id_receiver"));
                values.put("sent_at"         , Utils.getTimeStamp(item.getString("sent_at")));
                values.put("message"         , item.getString("message"));
                values.put("firstname"       , item.getString("firstname"));
                values.put("lastname"        , item.getString("lastname"));
                values.put("image_url"       , item.getString("image_url"));
                values.put("unread_messages" , item.getInt("unread_messages"));

                // insert a thread
                getActivity().getContentResolver().insert(TelrivikContract.ThreadsEntry.CONTENT_URI, values);

                // id_partner is a final local per item, so each reply stores its rows under its
                // own partner even when replies return out of order.
                Model.with(getActivity()).getMessages(id_partner, 100, new OnDataReceivedListener<String>() {

                    @Override
                    public void onDataReceived(String data) {

                        try {

                            JSONArray msg_array = new JSONArray(data);

                            for(int i = 0; i < msg_array.length(); i++) {

                                JSONObject msg = msg_array.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                values.put("id_partner"       , id_partner);
                                values.put("id_sender"        , msg.getLong("id_sender"));
                                values.put("id_receiver"      , msg.getLong("id_receiver"));
                                values.put("is_read"          , msg.getInt("is_read"));
                                values.put("sent_at"          , Utils.getTimeStamp(msg.getString("sent_at")));
                                values.put("sent_at_day"      , getSendDay(Utils.getTimeStamp(msg.getString("sent_at"))));
                                values.put("is_added"         , "0");
                                values.put("message"          , msg.getString("message"));
                                values.put("is_from_organizer", msg.getString("is_from_organizer"));

                                Cursor cur = getActivity().getContentResolver().query(
                                        TelrivikContract.MessagesEntry.CONTENT_URI,
                                        null,
                                        "id_partner LIKE ? AND message LIKE ? AND sent_at LIKE ? ",
                                        new String[]{String.valueOf(id_partner), msg.getString("message"),
                                                String.valueOf(Utils.getTimeStamp(msg.getString("sent_at")))},
                                        null);

                                if(cur == null || cur.getCount() == 0) {

                                    // insert a thread message entry
                                    getActivity().getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);
                                }

                                if (cur != null) {
                                    cur.close();
                                }
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new OnDataFailureListener() {
                    @Override
                    public void onFailure(Error err) {

                        // ignore error
                    }
                });
            }

        } catch (JSONException e) {

            e.printStackTrace();

        } finally {

            showProgress(false);
        }
    }

    /**
     * Cuts an epoch-millisecond timestamp down to the start of its day counted from the epoch,
     * e.g. 90,000,000 ms gives 90,000 s, then 1,500 min, then 25 h, then 1 day, and returns
     * "86400000".
     */
    private String getSendDay(long timeStamp) {

        long seconds = timeStamp / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        Log.d("getSendDay", timeStamp + "!" + String.valueOf(days*24*60*60*1000));

        // days is long, so the product is computed in long arithmetic and cannot overflow int.
        return String.valueOf(days*24*60*60*1000);
    }
}
