/*
 * Creates and versions the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when the file has no schema yet and onUpgrade when its stored version is below
 * DB_VERSION. onCreate builds every table with CREATE TABLE IF NOT EXISTS. onUpgrade drops those
 * same tables, rebuilds them through onCreate, and then sets a "db_upgrade" flag in default shared
 * preferences. No data is migrated, so any version change discards all stored rows.
 */
package com.telrivik.android.privider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class TelrivikDBHelper extends SQLiteOpenHelper {

	/**
	 * File name passed to the superclass, which places it in the app's database directory.
	 */
	public static final String DB_NAME = "telrivik.db";

	/**
	 * The framework compares this with the version stored in the file, so raising it makes the
	 * next open run onUpgrade and wipe every table.
	 */
	private static final int DB_VERSION = 15;
	/**
	 * Kept only so onUpgrade can reach default shared preferences; it is whatever context the
	 * caller passed in.
	 */
	private Context mContext = null;
	

	/**
	 * Nothing is opened here; onCreate or onUpgrade runs later, on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public TelrivikDBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		mContext  = context;
	}

	/**
	 * The framework runs this inside a transaction. IF NOT EXISTS lets onUpgrade call it again
	 * after its drops and skips tables that already exist. Each _id INTEGER PRIMARY KEY aliases
	 * SQLite's rowid and is assigned automatically when omitted. Record ids live in the separate
	 * id_* columns, which carry no UNIQUE constraint, so inserting the same record twice gives two
	 * rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Room name and facility name sit beside id_room, so reading an event needs no join with
		// rooms.
		db.execSQL("CREATE TABLE IF NOT EXISTS events (" + "_id INTEGER PRIMARY KEY," + "id_event INTEGER," + "name TEXT NOT NULL," + "description TEXT,"
				+ "start_date TEXT NOT NULL," + "start_datetime TEXT NOT NULL,"
				+ "end_datetime TEXT NOT NULL," + "is_favorite INTEGER," + "has_polls TEXT,"
				+ "id_room INTEGER," + "room_name TEXT," + "facility_name TEXT," 
				+ "is_read TEXT," + "id_track INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms (" + "_id INTEGER PRIMARY KEY," + "id_room INTEGER NOT NULL," + "room_name TEXT,"
				 + "room_color INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS tracks (" + "_id INTEGER PRIMARY KEY," + "id_track INTEGER NOT NULL," + "track_name TEXT," + "track_color INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS speakers (" + "_id INTEGER PRIMARY KEY," + "id_speaker INTEGER NOT NULL," + "id_user INTEGER NOT NULL,"
				+ "firstname TEXT NOT NULL," + "lastname TEXT NOT NULL,"
				+ "is_favorite INTEGER," + "description TEXT,"
				+ "country_name TEXT," + "company_name TEXT,"
				+ "company_position TEXT," + "image_url TEXT," + "email TEXT," + "phone TEXT,"
				+ "facebook TEXT," + "linked_in TEXT," + "twitter TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS users (" + "_id INTEGER PRIMARY KEY," + "id_user INTEGER NOT NULL,"
				+ "firstname TEXT NOT NULL," + "lastname TEXT NOT NULL,"
				+ "is_favorite INTEGER," + "description TEXT," + "headline TEXT,"
				+ "country_name TEXT," + "image_url TEXT," + "email TEXT," + "phone TEXT,"
				+ "facebook TEXT," + "linked_in TEXT," + "twitter TEXT," 
				+ "education TEXT," + "added_from TEXT," + "experience TEXT);");
		// Many-to-many link between events and speakers, matched on their id_event and id_speaker
		// columns rather than on _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS events_has_speakers (" + "_id INTEGER PRIMARY KEY,"
				+ "id_event INTEGER NOT NULL," + "id_speaker INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sponsors (" + "_id INTEGER PRIMARY KEY,"
				+ "id_sponsor INTEGER," + "name TEXT NOT NULL," + "title TEXT,"
				+ "description TEXT," + "address TEXT," + "state TEXT,"
				+ "city TEXT," + "zip_code TEXT," + "phone TEXT," + "fax TEXT,"
				+ "email TEXT," + "website TEXT," + "facebook TEXT,"
				+ "twitter TEXT," + "linked_in TEXT," + "youtube TEXT," +
						"image_url TEXT, image_width INTEGER, image_height INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS products (" + "_id INTEGER PRIMARY KEY,"
				+ "id_product INTEGER," + "name TEXT NOT NULL," + "title TEXT,"
				+ "description TEXT," + "gallery TEXT," + "website TEXT," + "image_url TEXT, image_width INTEGER, is_read TEXT," + "image_height INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS offers (" + "_id INTEGER PRIMARY KEY,"
				+ "id_offer INTEGER," + "name TEXT NOT NULL," + "title TEXT,"
				+ "description TEXT," + "gallery TEXT," + "website TEXT," + "image_url TEXT, image_width INTEGER, is_read TEXT," + "image_height INTEGER);");
		// Debug log; it fires partway through table creation, after offers is built.
		Log.d("!XD", "onCreate");
		// The id column is spelled id_exibitor, and queries must use that exact name.
		db.execSQL("CREATE TABLE IF NOT EXISTS exhibitors (" + "_id INTEGER PRIMARY KEY,"
				+ "id_exibitor INTEGER," + "name TEXT NOT NULL," + "title TEXT,"
				+ "description TEXT," + "address TEXT," + "state TEXT,"
				+ "city TEXT," + "zip_code TEXT," + "phone TEXT," + "fax TEXT,"
				+ "email TEXT," + "website TEXT," + "facebook TEXT,"
				+ "twitter TEXT," + "linked_in TEXT," + "youtube TEXT,image_url TEXT," +
						" image_width INTEGER, image_height INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS location ("
				+ "_id INTEGER PRIMARY KEY," + "id_location INTEGER NOT NULL," + "name TEXT NOT NULL,"
				+ "description TEXT," + "address TEXT," + "state TEXT,"
				+ "city TEXT," + "lon TEXT," + "lat TEXT," + "zip_code TEXT,"
				+ "phone TEXT," + "fax TEXT," + "email TEXT," + "website TEXT,"
				+ "image_url TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS floorplans (" + "_id INTEGER PRIMARY KEY,"
				+ "id_place INTEGER NOT NULL," + "name TEXT," + "thumb_url TEXT,"
				+ "image_url TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS documents (" + "_id INTEGER PRIMARY KEY,"
				+ "id_document INTEGER NOT NULL," + "name TEXT NOT NULL,"
				+ "is_favorite TEXT," + "document_url TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS albums (" + "_id INTEGER PRIMARY KEY,"
				+ "id_album INTEGER NOT NULL," + "name TEXT NOT NULL,"
				+ "image_url TEXT," + "image_count TEXT);");
		// Photos have no id column of their own and belong to an album through id_album.
		db.execSQL("CREATE TABLE IF NOT EXISTS photos (" + "_id INTEGER PRIMARY KEY,"
				+ "id_album INTEGER NOT NULL," + "thumbnail_url TEXT,"
				+ "image_url TEXT);");
		// The insert-date column is spelled date_instert, and queries must use that exact name.
		db.execSQL("CREATE TABLE IF NOT EXISTS alerts (" + "_id INTEGER PRIMARY KEY,"
				+ "id_alert INTEGER NOT NULL," + "id_news TEXT,"
				+ "content TEXT," + "date_instert TEXT,"
				+ "readable_date_insert TEXT," + "title TEXT,"
				+ "more_info_url TEXT," + "more_info_text TEXT,"
				+ "is_read TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS questions (" + "_id INTEGER PRIMARY KEY,"
				+ "id_contests_question TEXT," + "question TEXT,"
				+ "answers TEXT," + "image_url TEXT," + "type TEXT);");
		// Thread rows carry id_conversation and an unread_messages count, while messages rows
		// below have no conversation id and are tied only through id_partner, id_sender and
		// id_receiver.
		db.execSQL("CREATE TABLE IF NOT EXISTS thread ("
				+ "_id INTEGER PRIMARY KEY,id_conversation INTEGER NOT NULL,id_partner INTEGER NOT NULL,"
				+ "id_sender INTEGER NOT NULL,id_receiver INTEGER NOT NULL," + "sent_at TEXT,"
				+ "message TEXT,firstname TEXT,lastname TEXT,"
				+ "unread_messages INTEGER,image_url TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS messages (" +
						"_id INTEGER PRIMARY KEY," +
						"id_partner INTEGER NOT NULL," +
						"id_sender INTEGER NOT NULL," +
						"id_receiver INTEGER NOT NULL," +
						"is_read INTEGER NOT NULL," +
						"sent_at TEXT,"
						+"sent_at_day TEXT,"
						+ "message TEXT,"
						+ "is_added INTEGER,"
						+ "is_from_organizer TEXT"
					+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS answers (" +
				"_id INTEGER PRIMARY KEY," +
				"type TEXT," +
				"user TEXT," +
				"id_contest INTEGER," +
				"id_contests_question INTEGER," +
				"answers TEXT" +
			");");
		
	}

	/**
	 * oldVersion and newVersion are not read, so any upgrade, for example from 3 or from 14 to 15,
	 * takes the same drop-and-rebuild path.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		// No foreign keys are declared, so the order of these drops does not matter; each table
		// created in onCreate must also be dropped here, or it keeps its old schema after
		// onCreate.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS events;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS speakers;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS users;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS events_has_speakers;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS sponsors;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS exhibitors;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS location;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS floorplans;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS documents;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS albums;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS photos;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS alerts;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questions;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS answers;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS messages;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS products;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS rooms;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS offers;");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS thread;");
		// Rebuilds the empty tables in the same upgrade transaction, so the database comes back at
		// the new version with the new schema.
		onCreate(sqLiteDatabase);
		// The flag is set only after the rebuild and is never cleared here. It stays true until
		// other code resets it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.putBoolean("db_upgrade", true);
		// commit writes synchronously, so the flag is stored before the database is handed back to
		// the caller.
		editor.commit();
	}

}
