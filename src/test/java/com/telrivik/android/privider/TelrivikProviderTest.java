/*
 * Runs the app's content provider through the application's ContentResolver, with no server
 * involved. Helpers build ContentValues rows for speakers, events, speaker-event links and
 * messages. column() drains a cursor into one column's strings, so each check compares plain
 * lists. The tests cover plain table writes, by-id queries, the join URIs for tracks, rooms and
 * speakers, per-day message grouping, an upgrade from an older database, and the errors for
 * unknown URIs and writes to joins.
 */
package com.telrivik.android.privider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telrivik.android.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The conference's content as the screens reach it: through the ContentResolver and the
 * provider declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class TelrivikProviderTest {

    /**
     * Taken fresh in setUp before each test.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void plainUriStoresChangesAndDeletesRows() {
        mResolver.insert(TelrivikContract.SpeakersEntry.CONTENT_URI, speaker(7, "Anna", "Nowak"));
        mResolver.insert(TelrivikContract.SpeakersEntry.CONTENT_URI, speaker(8, "Jan", "Kowal"));

        // Sorting by firstname fixes the order of the two rows.
        assertEquals(list("Anna", "Jan"), column(mResolver.query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                null, null, null, "firstname ASC"), "firstname"));

        ContentValues fav = new ContentValues();
        fav.put("is_favorite", 1);
        // update returns the number of rows changed: 1, for the single row with id_speaker 8.
        assertEquals(1, mResolver.update(TelrivikContract.SpeakersEntry.CONTENT_URI, fav, "id_speaker=?", new String[]{"8"}));
        assertEquals(list("Jan"), column(mResolver.query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                null, "is_favorite=1", null, null), "firstname"));

        // Appending the id to the table URI selects that one row, here the speaker with id 7.
        Uri item = TelrivikContract.SpeakersEntry.CONTENT_URI.buildUpon().appendPath("7").build();
        assertEquals(list("Anna"), column(mResolver.query(item, null, null, null, null), "firstname"));

        // After deleting id 7, only the row with id 8 remains.
        assertEquals(1, mResolver.delete(TelrivikContract.SpeakersEntry.CONTENT_URI, "id_speaker=?", new String[]{"7"}));
        assertEquals(list("Jan"), column(mResolver.query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                null, null, null, null), "firstname"));
    }

    @Test
    public void eventsComeWithTheirTrackAndDays() {
        ContentValues track = new ContentValues();
        track.put("id_track", 3);
        track.put("track_name", "Jazz");
        track.put("track_color", 0xff0000);
        mResolver.insert(TelrivikContract.TracksEntry.CONTENT_URI, track);
        // Event 1 points at track 3, stored just above; event 2 uses track 0, which has no row.
        mResolver.insert(TelrivikContract.EventsEntry.CONTENT_URI, event(1, "Opening", "2016-05-20", 3));
        mResolver.insert(TelrivikContract.EventsEntry.CONTENT_URI, event(2, "Walk", "2016-05-21", 0));

        // The join keeps events without a matching track, so both rows come back and the second
        // has a null track_name.
        Cursor c = mResolver.query(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null, null, null, "events.id_event ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Jazz", c.getString(c.getColumnIndex("track_name")));
        c.moveToNext();
        assertEquals("Walk", c.getString(c.getColumnIndex("name")));
        assertNull(c.getString(c.getColumnIndex("track_name")));
        c.close();

        // The days URI returns the two events' start dates, one per row, in this order.
        assertEquals(list("2016-05-20", "2016-05-21"), column(mResolver.query(TelrivikContract.EventsDaysEntry.CONTENT_URI,
                null, null, null, null), "start_date"));

        ContentValues room = new ContentValues();
        room.put("id_room", 4);
        room.put("room_color", 0x00ff00);
        mResolver.insert(TelrivikContract.RoomsEntry.CONTENT_URI, room);
        ContentValues inRoom = new ContentValues();
        inRoom.put("id_room", 4);
        // Only event 1 gets room 4. Its colour 0x00ff00 is read back as the string "65280". Event
        // 2's colour is null, which shows that the room join also keeps events without a room.
        mResolver.update(TelrivikContract.EventsEntry.CONTENT_URI, inRoom, "id_event=?", new String[]{"1"});
        assertEquals(list(String.valueOf(0x00ff00), null), column(mResolver.query(TelrivikContract.EventWithRoomEntry.CONTENT_URI,
                null, null, null, "events.id_event ASC"), "room_color"));
    }

    @Test
    public void upgradeRebuildsEveryTable() {
        // an install of an older DB_VERSION whose offers and thread tables had fewer columns
        File file = RuntimeEnvironment.getApplication().getDatabasePath(TelrivikDBHelper.DB_NAME);
        // The old file is written at version 1, with only two columns in each of the two tables;
        // getDatabasePath does not create the folder, hence mkdirs.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE offers (_id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("CREATE TABLE thread (_id INTEGER PRIMARY KEY, message TEXT)");
        old.setVersion(1);
        old.close();

        // These selections name is_read and unread_messages, which the old tables lack, so they
        // succeed only if the upgrade recreated the tables. The counts are 0 because the rebuilt
        // tables hold no rows.
        assertEquals(0, AppRunner.count(TelrivikContract.OffersEntry.CONTENT_URI, "is_read LIKE ?", "false"));
        assertEquals(0, AppRunner.count(TelrivikContract.ThreadsEntry.CONTENT_URI, "unread_messages > 0"));
    }

    @Test
    public void eventsAndSpeakersAreJoinedBothWays() {
        mResolver.insert(TelrivikContract.SpeakersEntry.CONTENT_URI, speaker(7, "Anna", "Nowak"));
        mResolver.insert(TelrivikContract.SpeakersEntry.CONTENT_URI, speaker(8, "Jan", "Kowal"));
        mResolver.insert(TelrivikContract.EventsEntry.CONTENT_URI, event(1, "Opening", "2016-05-20", 0));
        mResolver.insert(TelrivikContract.EventsEntry.CONTENT_URI, event(2, "Walk", "2016-05-21", 0));
        // Event 1 gets both speakers and event 2 only speaker 8, so speaker 8 is linked to both
        // events.
        link(1, 7);
        link(1, 8);
        link(2, 8);

        // Read from the event side, event 1 lists both speakers; read from the speaker side,
        // speaker 8 lists both events.
        assertEquals(list("Anna", "Jan"), column(mResolver.query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI,
                null, "events_has_speakers.id_event=?", new String[]{"1"}, "firstname ASC"), "firstname"));
        assertEquals(list("Opening", "Walk"), column(mResolver.query(TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI,
                null, "events_has_speakers.id_speaker=?", new String[]{"8"}, "name ASC"), "name"));
    }

    @Test
    public void conversationGroupsMessagesByDay() {
        // Partner 5 sends three messages: two with day 0 and one with day 86400000, which is one
        // day in milliseconds. Partner 6's message must not appear.
        message(5, "hi", "1000", "0");
        message(5, "how are you", "2000", "0");
        message(5, "next day", "90000000", "86400000");
        message(6, "other partner", "3000", "0");

        // One row comes back per distinct day of partner 5, so its three messages collapse to the
        // days "0" and "86400000".
        assertEquals(list("0", "86400000"), column(mResolver.query(TelrivikContract.ConversationEntry.CONTENT_URI,
                null, "id_partner LIKE ?", new String[]{"5"}, "sent_at ASC"), "sent_at_day"));
    }

    @Test
    public void unknownUrisAndWritesToJoinsAreRefused() {
        // Both refusals surface as an IllegalStateException whose message contains "Unknown". The
        // insert goes to the track join URI, and the query goes to a path under the provider's
        // authority that matches nothing.
        try {
            mResolver.insert(TelrivikContract.EventWithTrackEntry.CONTENT_URI, event(1, "x", "2016-05-20", 0));
            fail("a join is read-only");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("Unknown"));
        }
        try {
            mResolver.query(Uri.parse("content://" + TelrivikContract.AUTHORITY + "/nothing"), null, null, null, null);
            fail("an unknown path has no table");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("Unknown"));
        }
    }

    /**
     * id_user is set to the same number as id_speaker, and is_favorite starts at 0.
     */
    private static ContentValues speaker(int id, String first, String last) {
        ContentValues v = new ContentValues();
        v.put("id_speaker", id);
        v.put("id_user", id);
        v.put("firstname", first);
        v.put("lastname", last);
        v.put("is_favorite", 0);
        return v;
    }

    /**
     * Start and end times are built on the given day, one hour apart.
     */
    private static ContentValues event(int id, String name, String day, int track) {
        ContentValues v = new ContentValues();
        v.put("id_event", id);
        v.put("name", name);
        v.put("start_date", day);
        v.put("start_datetime", day + " 10:00:00");
        v.put("end_datetime", day + " 11:00:00");
        v.put("id_track", track);
        return v;
    }

    private void link(int event, int speaker) {
        ContentValues v = new ContentValues();
        v.put("id_event", event);
        v.put("id_speaker", speaker);
        mResolver.insert(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, v);
    }

    /**
     * Every message is marked read and sent by the partner to user 1; sentAt and day are passed as
     * strings.
     */
    private void message(int partner, String text, String sentAt, String day) {
        ContentValues v = new ContentValues();
        v.put("id_partner", partner);
        v.put("id_sender", partner);
        v.put("id_receiver", 1);
        v.put("is_read", 1);
        v.put("sent_at", sentAt);
        v.put("sent_at_day", day);
        v.put("message", text);
        mResolver.insert(TelrivikContract.MessagesEntry.CONTENT_URI, v);
    }

    private static List<String> list(String... values) {
        List<String> l = new ArrayList<>();
        for (String s : values) l.add(s);
        return l;
    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row; the cursor is closed
     * once all rows are read.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndex(name)));
        }
        c.close();
        return values;
    }
}
