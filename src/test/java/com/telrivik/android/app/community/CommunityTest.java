/*
 * Robolectric test of the community section against a local server. An attendee signs in, opens
 * the attendee list and checks that only the other attendee appears. The test then opens that
 * attendee's details, favourites them and checks the provider row, and starts a message thread.
 * Finally it marks the same user as added from LinkedIn and checks that the connect button shows.
 * The provider is read and written directly through the content resolver alongside the UI.
 */
package com.telrivik.android.app.community;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community: the attendee list, an attendee's details, favourite, message them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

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
    public void attendeeDetailsShowAndTheAttendeeIsFavouritedAndMessaged() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("PARTNER16", "eva@example.com", "7356");
        AppRunner.drawer(main, R.id.action_drawer_community);
        AppRunner.content(main, R.id.contentContainer, CommunityLoginFragment.AttendeesFragment.class);
        final ListView list = (ListView) main.findViewById(R.id.list);
        // Waits until the list has laid out exactly one child, which the click below uses as
        // position 0.
        AppRunner.waitFor(() -> list.getChildCount() == 1);
        assertTrue(AppRunner.screen(main).contains("Dan Miller\nPartner manager"));
        assertFalse(AppRunner.screen(main).contains("Eva Lind"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity details = AppRunner.follow(main);
        String shown = AppRunner.screen(details);
        assertTrue(shown, shown.contains("Looks after partners in the north."));
        // The screen text joins views with newlines, so these checks cover order as well as
        // content: role, company and period for each job, with the newer job first.
        assertTrue(shown, shown.contains("Partner manager\nNorthwind\nMarch 2014 - now\nSales lead\nCloudnest\nSeptember 2010 - February 2014"));
        assertTrue(shown, shown.contains("Education\nTrinity College Dublin\nEconomics\nBA\n2005 - 2009"));
        assertTrue(shown, shown.contains("Dan Miller\nPartner manager"));

        details.findViewById(R.id.addToFav).performClick();
        // Waits for the button's selected state, then checks that the stored row holds the
        // favourite too.
        AppRunner.waitFor(() -> details.findViewById(R.id.addToFav).isSelected());
        Cursor dan = details.getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, "id_user LIKE ?", new String[]{"201"}, null);
        dan.moveToFirst();
        // The favourite is stored as the integer 1 in is_favorite.
        assertEquals(1, dan.getInt(dan.getColumnIndex("is_favorite")));
        dan.close();

        details.findViewById(R.id.addNew).performClick();
        // The message button must start the thread activity with the user's id as a long extra and
        // their name, and must finish the details screen.
        Intent message = shadowOf(details).getNextStartedActivity();
        assertEquals(MessagesThreadActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(201, message.getLongExtra(MessagesThreadActivity.KEY_ID_PARTNER, 0));
        assertEquals("Dan Miller", message.getStringExtra(MessagesThreadActivity.KEY_CONTACT_NAME));
        assertTrue(details.isFinishing());

        // an attendee from LinkedIn, opened as one, can be asked to connect
        ContentValues linkedIn = new ContentValues();
        linkedIn.put("added_from", "linkedin");
        // Updates the row directly so the next details screen sees the user as a LinkedIn contact.
        main.getContentResolver().update(TelrivikContract.UsersEntry.CONTENT_URI, linkedIn, "id_user LIKE ?", new String[]{"201"});
        // Here the user id goes in as a string extra, unlike the long id the thread intent
        // carried.
        Activity asLinkedIn = AppRunner.start(new Intent(main, CommunityDetailsActivity.class)
                .putExtra(CommunityDetailsFragment.KEY_USER_ID, "201").putExtra(CommunityDetailsFragment.KEY_LINKEDIN_USER, true));
        assertEquals(View.VISIBLE, asLinkedIn.findViewById(R.id.inConnect).getVisibility());
    }
}
