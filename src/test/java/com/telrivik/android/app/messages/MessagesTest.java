/*
 * Drives the messaging screens end to end against a local API server that is started once for the
 * class and stopped after it. Each test signs in, opens Messages from the drawer and then follows
 * the screens the taps start: conversation list, conversation, partner profile and contact
 * chooser. Checks wait on the views or on the provider's message table, because loads and sends
 * finish after the tap. The second test stops the shared server for a while and starts a new one
 * in a finally block, so the class teardown always has a server to stop.
 */
package com.telrivik.android.app.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.app.messages.conversations.ChooseContactActivity;
import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages behind sign-in: the conversations from the server, one opened, a message sent, the
 * partner's profile, a conversation deleted and a new one started through the contact chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Shared by both tests; the second test replaces it with a fresh instance after stopping it.
     */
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
    public void conversationOpensReadGroupedByDayAndTakesAMessage() throws Exception {
        // Signs in without credentials, so Messages first shows the login screen and the account
        // is made through the register form below.
        final MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_messages);
        AppRunner.content(main, R.id.contentContainer, MessageLoginFragment.class);
        main.findViewById(R.id.registerBtn).performClick();
        AppRunner.content(main, R.id.contentContainer, MessageRegisterFragment.class);
        ((EditText) main.findViewById(R.id.emailAddress)).setText("anna@example.com");
        ((EditText) main.findViewById(R.id.password)).setText("1111");
        ((EditText) main.findViewById(R.id.passwordRecap)).setText("1111");
        ((CheckBox) main.findViewById(R.id.policy)).setChecked(true);
        main.findViewById(R.id.register).performClick();
        AppRunner.content(main, R.id.contentContainer, MessagesThreadListFragment.class);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // Two rows are not enough on their own; the partner name is also awaited so the rows are
        // checked only once their text is bound.
        AppRunner.waitFor(() -> list.getChildCount() == 2 && AppRunner.screen(main).contains("Clara Novak"));
        View ben = row(list, "Ben Carter");
        assertTrue(ben.findViewById(R.id.threadUnread).isShown());

        // Opening Ben's row starts the conversation screen, which the next line picks up as the
        // activity started from the main screen.
        list.performItemClick(ben, list.indexOfChild(ben), 0);
        final Activity thread = AppRunner.follow(main);
        final ExpandableListView days = (ExpandableListView) thread.findViewById(R.id.listView);
        // A single group means all of the fetched messages fall on one day, and the partner's last
        // reply being shown means the fetch has finished.
        AppRunner.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 1
                && AppRunner.screen(thread).contains("Sure, by the Testlab stand."));
        // The day header text is followed directly by the first message, which shows that messages
        // are grouped under their date.
        assertTrue(AppRunner.screen(thread).contains("June 12, 2016\nHi Anna, coffee after the keynote?"));
        // With only one group, index 1 does not exist, so nothing past the first day can be
        // expanded.
        assertFalse(days.isGroupExpanded(1));
        // Reading the conversation clears the unread mark in the list that stays open behind it;
        // the row is looked up again each time because rows can be rebound.
        AppRunner.waitFor(() -> !row(list, "Ben Carter").findViewById(R.id.threadUnread).isShown());

        ((EditText) thread.findViewById(R.id.msgbox)).setText("See you there.");
        thread.findViewById(R.id.sendBtn).performClick();
        // The sent message opens a second day group, so it is dated on a different day from the
        // fetched ones.
        AppRunner.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 2
                && AppRunner.screen(thread).contains("See you there."));
        // A send that is accepted empties the input box.
        assertEquals("", ((EditText) thread.findViewById(R.id.msgbox)).getText().toString());

        // Tapping the partner's avatar opens their profile screen from the conversation.
        thread.findViewById(R.id.avatar).performClick();
        final Activity partner = AppRunner.follow(thread);
        AppRunner.waitFor(() -> AppRunner.screen(partner).contains("Looks after mobile products."));
        assertTrue(AppRunner.screen(partner).contains("Ben Carter\nProduct manager"));

        // The conversation is left while it is fetched and a message sent: the sent one is settled.
        newMessages(thread);
        ((EditText) thread.findViewById(R.id.msgbox)).setText("Leaving now.");
        thread.findViewById(R.id.sendBtn).performClick();
        FragmentManager fm = ((FragmentActivity) thread).getSupportFragmentManager();
        // commitNow removes the conversation fragment at once, before the fetch and the send that
        // were just started have returned.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.fragmentContainer)).commitNow();
        // The check passes only when the provider holds no message whose is_added matches "1", so
        // the message sent just before has been settled even though its screen is gone.
        AppRunner.waitFor(() -> AppRunner.count(TelrivikContract.MessagesEntry.CONTENT_URI, "is_added LIKE ?", "1") == 0);
    }

    @Test
    public void conversationIsDeletedAndANewOneStartedWhereOnlyAWrittenMessageWithAConnectionGoes() throws Exception {
        // Signs in with the partner's own account, which has exactly one conversation.
        final MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "dan@example.com", "4821");
        AppRunner.drawer(main, R.id.action_drawer_messages);
        AppRunner.content(main, R.id.contentContainer, MessagesThreadListFragment.class);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        AppRunner.waitFor(() -> list.getChildCount() == 1);

        // Deleting asks for confirmation; the positive button of the newest dialog confirms it.
        list.getChildAt(0).findViewById(R.id.threadDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> main.findViewById(R.id.emptyScreen).isShown());

        main.findViewById(R.id.addNew).performClick();
        final Activity chooser = AppRunner.follow(main);
        // The add button starts the contact chooser and not a conversation.
        assertTrue(chooser instanceof ChooseContactActivity);
        final ListView people = (ListView) chooser.findViewById(R.id.list);
        AppRunner.waitFor(() -> people.getChildCount() == 1);
        assertTrue(AppRunner.screen(chooser).contains("Eva Lind"));
        // The signed-in user is not offered as a contact, so only Eva Lind is listed.
        assertFalse(AppRunner.screen(chooser).contains("Dan Miller"));
        people.performItemClick(people.getChildAt(0), 0, 0);
        final Activity thread = AppRunner.follow(chooser);
        assertTrue(thread instanceof MessagesThreadActivity);
        // Choosing a contact opens the new conversation and closes the chooser.
        assertTrue(chooser.isFinishing());
        final ExpandableListView days = (ExpandableListView) thread.findViewById(R.id.listView);
        // A new conversation has no messages, so the test waits until the adapter has a cursor and
        // the progress bar is gone instead of waiting for rows.
        AppRunner.waitFor(() -> ((CursorTreeAdapter) days.getExpandableListAdapter()).getCursor() != null
                && thread.findViewById(R.id.progress).getVisibility() == View.GONE);

        EditText box = (EditText) thread.findViewById(R.id.msgbox);
        View send = thread.findViewById(R.id.sendBtn);
        // Typing and then clearing the text hides the send button, but a click is still handled
        // and answered with the empty-message toast.
        box.setText("Hello");
        box.setText("");
        assertEquals(View.INVISIBLE, send.getVisibility());
        send.performClick();
        assertEquals(thread.getString(R.string.messages_empty_msg), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) thread.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the screen report no connection, and the typed text is
        // kept so that it can be sent again.
        shadowOf(cm).setActiveNetworkInfo(null);
        box.setText("Yes, at ten.");
        send.performClick();
        assertEquals(thread.getString(R.string.messages_no_conneciton), ShadowToast.getTextOfLatestToast());
        assertEquals("Yes, at ten.", box.getText().toString());

        // The network info saved before is put back, so the same text can now be sent.
        shadowOf(cm).setActiveNetworkInfo(online);
        send.performClick();
        AppRunner.waitFor(() -> AppRunner.screen(thread).contains("Yes, at ten."));

        // The conversations are left while they are fetched.
        AppRunner.content(main, R.id.contentContainer, MessagesThreadListFragment.class).refreshList();
        // The list fragment is removed while its refresh is still running; going to Home and back
        // to Messages then builds a new list, which must show the one conversation with the last
        // message sent.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer)).commitNow();
        AppRunner.drawer(main, R.id.action_drawer_home);
        AppRunner.content(main, R.id.contentContainer, com.telrivik.android.app.home.HomeFragment.class);
        AppRunner.drawer(main, R.id.action_drawer_messages);
        AppRunner.content(main, R.id.contentContainer, MessagesThreadListFragment.class);
        final ListView again = (ListView) main.findViewById(R.id.listView);
        AppRunner.waitFor(() -> again.getChildCount() == 1 && AppRunner.screen(main).contains("Yes, at ten."));

        // Without the server a fetch and a send fail and say so; the unsent text is back in the box.
        sServer.stop();
        // The server stays stopped only inside this block, and the finally block always starts a
        // new one.
        try {
            // A fetch without the server ends with the general network error toast and the
            // progress bar hidden.
            newMessages(thread);
            AppRunner.waitFor(() -> thread.getString(R.string.c_general_network_error).equals(ShadowToast.getTextOfLatestToast())
                    && thread.findViewById(R.id.progress).getVisibility() == View.GONE);
            box.setText("Are you there?");
            // a fetch still under way when the server stopped may tell its own failure after the send's
            ShadowToast.reset();
            // A send without the server answers with the no-connection toast, puts the text back
            // in the box and leaves no row marked as added.
            send.performClick();
            AppRunner.waitFor(() -> ShadowToast.showedToast(thread.getString(R.string.messages_no_conneciton)));
            assertEquals("Are you there?", box.getText().toString());
            assertEquals(0, AppRunner.count(TelrivikContract.MessagesEntry.CONTENT_URI, "is_added LIKE ?", "1"));
        } finally {
            sServer = AppRunner.startServer();
        }
    }

    /** What a push of new messages does to an open conversation. */
    private static void newMessages(Activity thread) {
        // onNewIntent is not public on the activity, so it is called by reflection with the
        // unread_messages extra set to 1.
        ReflectionHelpers.callInstanceMethod(thread, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("unread_messages", 1)));
    }

    /**
     * Returns the list row whose partner name equals the text, and fails with that text as the
     * message when no visible row has it.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.threadPartner)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }
}
