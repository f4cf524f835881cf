/*
 * Serves one SQLite database, reached through TelrivikDBHelper, as an Android content provider
 * under the authority com.telrivik.android.sdm2016.provider. getType, query, insert, update and
 * delete each pass the incoming URI through one shared static UriMatcher and switch on the code it
 * returns to pick a table, a join builder or a grouped read. Reads return cursors registered for
 * change notification. Each write that finishes calls notifyChange on its request URI, so
 * observers watching that URI learn of the change. onCreate must run first, because it makes the
 * helper the four data methods use. A URI with no case throws IllegalStateException.
 */
package com.telrivik.android.privider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The only per-instance state is mDBHelper. The matcher and the four query builders are static:
 * they are built once when the class loads and are shared by every instance and every calling
 * thread.
 */
public class TelrivikProvider extends ContentProvider {

    /**
     * Set while the class loads, before the static blocks below run. buildUriMatcher can already
     * use match codes declared further down because they are static final int constants, which are
     * compile-time values inlined into the method rather than read from fields that are not yet
     * set.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Null until onCreate runs. Query, insert, update and delete each call it on their first line,
     * so none of them may be reached before onCreate.
     */
    private TelrivikDBHelper mDBHelper;

    /**
     * Codes returned by sUriMatcher and switched on in every URI-taking method. Each item code is
     * its collection's code plus one, as 100 for events and 101 for events/#. The two events join
     * codes sit one above the table they join, as 501 beside tracks at 500. Codes must stay
     * distinct: query's switch lists every one as a case label, so a repeated value would stop the
     * class compiling.
     */
    private static final int EVENTS = 100;
    private static final int EVENTS_ID = 101;
    private static final int EVENTS_DAYS = 110;
    private static final int EVENTS_HAS_SPEAKERS = 120;
    private static final int SPEAKER_HAS_EVENTS = 130;
    private static final int EVENTS_WITH_TRACKS = 501;
    private static final int EVENTS_WITH_ROOMS = 551;
    private static final int SPEAKERS = 200;
    private static final int SPEAKERS_ID = 201;
    private static final int SPONSORS = 300;
    private static final int SPONSORS_ID = 301;
    private static final int EXHIBITORS = 1200;
    private static final int EXHIBITORS_ID = 1201;
    private static final int PLACES = 400;
    private static final int PLACES_ID = 401;
    private static final int FLOORPLANS = 410;
    private static final int TRACKS = 500;
    private static final int ROOMS = 550;
    private static final int DOCUMENTS = 600;
    private static final int USERS = 700;
    private static final int USERS_ID = 701;
    private static final int ALBUMS = 800;
    private static final int PHOTOS = 850;
    private static final int ALERTS = 900;
    private static final int QUESTIONS = 950;
    private static final int THREADS = 1000;
    private static final int MESSAGES = 1001;
    private static final int CONVERSATION = 1051;
    private static final int CONVERSATIONS = 1101;
    private static final int ANSWERS = 1050;
    private static final int PRODUCTS = 1400;
    private static final int PRODUCTS_ID = 1401;
    private static final int OFFERS = 1500;

    /**
     * Inner join of link rows to speakers. Each events_has_speakers row gives one result row
     * carrying its speaker's columns, and a link whose id_speaker has no speakers row is left out.
     * Columns found in both tables, such as id_speaker, must be qualified with a table name in the
     * projection or selection, or SQLite rejects them as ambiguous.
     */
    private static final SQLiteQueryBuilder sEventsHasSpeakersQueryBuilder;

    static {
        sEventsHasSpeakersQueryBuilder = new SQLiteQueryBuilder();
        // setTables takes raw SQL text that becomes the FROM clause of every query this builder
        // runs, so the table and column names in it are passed to SQLite exactly as written.
        sEventsHasSpeakersQueryBuilder.setTables(
                "events_has_speakers INNER JOIN speakers ON events_has_speakers.id_speaker = speakers.id_speaker");
    }

    /**
     * Left join from events to tracks, so an event whose id_track matches no tracks row still
     * appears, with null track columns. It is read through events/tracks, where query groups the
     * rows by events.id_event.
     */
    private static final SQLiteQueryBuilder sEventHasTrackQueryBuilder;

    static {
        sEventHasTrackQueryBuilder = new SQLiteQueryBuilder();
        sEventHasTrackQueryBuilder.setTables(
                "events LEFT JOIN tracks ON events.id_track = tracks.id_track");
    }

    /**
     * Left join, so an event with no matching room still appears, with its room columns set to
     * null.
     */
    private static final SQLiteQueryBuilder sEventHasRoomQueryBuilder;

    static {
        sEventHasRoomQueryBuilder = new SQLiteQueryBuilder();
        sEventHasRoomQueryBuilder.setTables(
                "events LEFT JOIN rooms ON events.id_room = rooms.id_room");
    }

    /**
     * Inner join of link rows to events, read through the path events/speakers. Filtering on
     * events_has_speakers.id_speaker returns the events one speaker is linked to, one row per
     * link, and a link whose id_event has no events row drops out.
     */
    private static final SQLiteQueryBuilder sSpeakerHasEventsQueryBuilder;

    static {
        sSpeakerHasEventsQueryBuilder = new SQLiteQueryBuilder();
        sSpeakerHasEventsQueryBuilder.setTables(
                "events_has_speakers INNER JOIN events ON events_has_speakers.id_event = events.id_event");
    }

    private static UriMatcher buildUriMatcher() {

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // URIs under any other authority match nothing here. It has to agree with the authority
        // the provider is registered under, or the system never routes calls to it.
        final String authority = "com.telrivik.android.sdm2016.provider";

        matcher.addURI(authority, "events", EVENTS);
        matcher.addURI(authority, "tracks", TRACKS);
        matcher.addURI(authority, "rooms", ROOMS);
        // "#" accepts only a numeric segment, so events/abc matches no pattern and throws in every
        // method.
        matcher.addURI(authority, "events/#", EVENTS_ID);
        matcher.addURI(authority, "events/tracks", EVENTS_WITH_TRACKS);
        matcher.addURI(authority, "events/rooms", EVENTS_WITH_ROOMS);
        matcher.addURI(authority, "events_days", EVENTS_DAYS);
        matcher.addURI(authority, "speakers", SPEAKERS);
        matcher.addURI(authority, "speakers/#", SPEAKERS_ID);
        matcher.addURI(authority, "events_has_speakers", EVENTS_HAS_SPEAKERS);
        // events/speakers is a literal text segment, so it cannot collide with events/#, and it
        // reaches the speaker-to-events join.
        matcher.addURI(authority, "events/speakers", SPEAKER_HAS_EVENTS);
        matcher.addURI(authority, "sponsors", SPONSORS);
        matcher.addURI(authority, "sponsors/#", SPONSORS_ID);
        matcher.addURI(authority, "exhibitors", EXHIBITORS);
        matcher.addURI(authority, "exhibitors/#", EXHIBITORS_ID);
        // The public path places is backed by the table named location in query, insert, update
        // and delete.
        matcher.addURI(authority, "places", PLACES);
        matcher.addURI(authority, "places/#", PLACES_ID);
        matcher.addURI(authority, "floorplans", FLOORPLANS);
        matcher.addURI(authority, "documents", DOCUMENTS);
        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/#", USERS_ID);
        matcher.addURI(authority, "albums", ALBUMS);
        matcher.addURI(authority, "photos", PHOTOS);
        matcher.addURI(authority, "alerts", ALERTS);
        matcher.addURI(authority, "questions", QUESTIONS);
        // The public path threads is backed by the table named thread.
        matcher.addURI(authority, "threads", THREADS);
        matcher.addURI(authority, "messages", MESSAGES);
        // conversation and conversations are separate literal paths with separate codes. Both read
        // the messages table grouped by day, but only the conversation cursor is pointed at the
        // messages URI for notifications.
        matcher.addURI(authority, "conversation", CONVERSATION);
        matcher.addURI(authority, "conversations", CONVERSATIONS);
        matcher.addURI(authority, "answers", ANSWERS);
        matcher.addURI(authority, "products", PRODUCTS);
        matcher.addURI(authority, "products/#", PRODUCTS_ID);
        matcher.addURI(authority, "offers", OFFERS);

        return matcher;
    }

    /**
     * Only builds the helper and returns true to report a successful start. No database is
     * requested here; the first one is fetched by whichever of query, insert, update or delete
     * runs first.
     */
    @Override
    public boolean onCreate() {
        mDBHelper = new TelrivikDBHelper(getContext());
        return true;
    }

    /**
     * Maps each matched code to a MIME type. URIs that can yield many rows get
     * "vnd.android.cursor.dir/", and the "/#" item URIs get "vnd.android.cursor.item/"; for
     * example, events/42 gives the item type ending in /events. Unknown URIs throw
     * IllegalStateException rather than returning null.
     */
    @Override
    public String getType(Uri uri) {

        String retType;

        // Only codes with a case here get a type. A code added to buildUriMatcher without a
        // matching case makes getType throw for that URI.
        switch (sUriMatcher.match(uri)) {
            case EVENTS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events";
                break;
            }
            case EVENTS_ID: {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/events";
                break;
            }
            case EVENTS_DAYS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events_days";
                break;
            }
            case SPEAKERS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/speakers";
                break;
            }
            case SPEAKERS_ID: {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/speakers";
                break;
            }
            case EVENTS_HAS_SPEAKERS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events_has_speakers";
                break;
            }
            // The type ends in events/speakers, mirroring the URI path rather than the names of
            // the joined tables.
            case SPEAKER_HAS_EVENTS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events/speakers";
                break;
            }
            case SPONSORS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/sponsors";
                break;
            }
            case SPONSORS_ID: {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/sponsors";
                break;
            }
            case EXHIBITORS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/exhibitors";
                break;
            }
            case EXHIBITORS_ID: {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/exhibitors";
                break;
            }
            case PLACES: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/places";
                break;
            }
            case PLACES_ID: {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/places";
                break;
            }
            case FLOORPLANS: {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/floorplans";
                break;
            }
            case TRACKS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/tracks";
                break;
            }
            case EVENTS_WITH_TRACKS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events/tracks";
                break;
            }
            case EVENTS_WITH_ROOMS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/events/rooms";
                break;
            }
            case ROOMS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/rooms";
                break;
            }
            case DOCUMENTS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/documents";
                break;
            }
            case USERS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/users";
                break;
            }
            case USERS_ID : {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/users";
                break;
            }
            case ALBUMS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/albums";
                break;
            }
            case PHOTOS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/photos";
                break;
            }
            case ALERTS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/alerts";
                break;
            }
            case QUESTIONS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/questions";
                break;
            }
            case THREADS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/threads";
                break;
            }
            case MESSAGES : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/messages";
                break;
            }
            // CONVERSATION and CONVERSATIONS report the same messages type as MESSAGES, since all
            // three read their rows from the messages table.
            case CONVERSATION : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/messages";
                break;
            }
            case CONVERSATIONS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/messages";
                break;
            }
            case ANSWERS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/answers";
                break;
            }
            case PRODUCTS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/products";
                break;
            }
            case PRODUCTS_ID : {
                retType = "vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/products";
                break;
            }
            case OFFERS : {
                retType = "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/offers";
                break;
            }
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        return retType;
    }

    /**
     * Every branch but CONVERSATION returns a cursor watching the request URI, so a later
     * notifyChange on that URI tells loaders to requery; CONVERSATION's cursor watches the messages
     * URI. Unknown URIs throw before the database is touched for a result.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The database is fetched before the URI is matched, so an unknown URI still opens it
        // before the default branch throws.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursor;

        // match returns a code registered in buildUriMatcher, or -1 when nothing fits. A
        // registered code with no case below throws here just like an unknown URI.
        switch (sUriMatcher.match(uri)) {

            // Plain collection read: projection, selection, selectionArgs and sortOrder go
            // straight to SQLite. A null projection returns every column, and a null selection
            // returns every row.
            case EVENTS: {
                cursor = db.query(
                        "events",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // Item read: the id is the last path segment parsed as a long, and the caller's
            // selection and selectionArgs are ignored. For events/42 the where clause is
            // id_event='42'. A digit string too long for a long makes parseId throw
            // NumberFormatException.
            case EVENTS_ID: {
                cursor = db.query(
                        "events",
                        projection,
                        "id_event"+"='"+ContentUris.parseId(uri)+"'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // Lists distinct start_date values. The distinct flag and the group by on start_date
            // both collapse equal dates, so three events on two dates give two rows. The caller's
            // projection and sortOrder are ignored, the only column is start_date, and with no
            // ORDER BY the row order is left to SQLite.
            case EVENTS_DAYS: {
                cursor = db.query(
                        true,
                        "events",
                        new String[]{"start_date"},
                        selection,
                        selectionArgs,
                        "start_date",
                        null,
                        null,
                        null);
                break;
            }

            case SPEAKERS: {
                cursor = db.query(
                        "speakers",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // Same item pattern as events/#: the id from the URI is matched against id_speaker,
            // and the caller's selection is dropped.
            case SPEAKERS_ID: {
                cursor = db.query(
                        "speakers",
                        projection,
                        "id_speaker" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // No grouping here, so a speaker linked to three events appears in three rows.
            case EVENTS_HAS_SPEAKERS: {
                cursor = sEventsHasSpeakersQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null, //groupby
                        null, //having
                        sortOrder);
                break;
            }

            // Rows come from the link table joined to events, ungrouped. An event linked to two of
            // the speakers the selection matches therefore appears twice.
            case SPEAKER_HAS_EVENTS: {
                cursor = sSpeakerHasEventsQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null, //groupby
                        null, //having
                        sortOrder);
                break;
            }

            case SPONSORS: {
                cursor = db.query(
                        "sponsors",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case SPONSORS_ID: {
                cursor = db.query(
                        "sponsors",
                        projection,
                        "id_sponsor"+"='"+ContentUris.parseId(uri)+"'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case EXHIBITORS: {
                cursor = db.query(
                        "exhibitors",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case EXHIBITORS_ID: {
                cursor = db.query(
                        "exhibitors",
                        projection,
                        "id_exibitor"+"='"+ContentUris.parseId(uri)+"'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // The path places reads the location table; places/# below filters that same table on
            // id_location.
            case PLACES: {
                cursor = db.query(
                        "location",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case PLACES_ID: {
                cursor = db.query(
                        "location",
                        projection,
                        "id_location"+"='"+ContentUris.parseId(uri)+"'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case FLOORPLANS: {
                cursor = db.query(
                        "floorplans",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case TRACKS: {
                cursor = db.query(
                        "tracks",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // Grouping by events.id_event keeps one row per event. If several tracks rows shared
            // one id_track, SQLite would still return a single row for the event, taking the track
            // columns from one of them. Aggregate functions in the projection run over each
            // event's whole group.
            case EVENTS_WITH_TRACKS: {
                cursor = sEventHasTrackQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        "events.id_event",
                        null, //having
                        sortOrder);
                break;
            }

            // Reads the events-to-rooms left join, grouped one row per event as events/tracks is.
            case EVENTS_WITH_ROOMS: {
                cursor = sEventHasRoomQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        "events.id_event",
                        null, //having
                        sortOrder);
                break;
            }

            case ROOMS: {
                cursor = db.query(
                        "rooms",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case DOCUMENTS: {
                cursor = db.query(
                        "documents",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case USERS: {
                cursor = db.query(
                        "users",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case USERS_ID: {
                cursor = db.query(
                        "users",
                        projection,
                        "id_user"+"='"+ContentUris.parseId(uri)+"'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case ALBUMS: {
                cursor = db.query(
                        "albums",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case PHOTOS: {
                cursor = db.query(
                        "photos",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case ALERTS: {
                cursor = db.query(
                        "alerts",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case QUESTIONS: {
                cursor = db.query(
                        "questions",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // The path threads reads the table named thread, as insert, update and delete also do.
            case THREADS: {
                cursor = db.query(
                        "thread",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // Ungrouped read of messages: one row per message, unlike conversation and
            // conversations, which collapse messages by day.
            case MESSAGES: {
                cursor = db.query(
                        "messages",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // One row per distinct sent_at_day, so five messages spread over two days give two
            // rows. Columns that are neither grouped nor aggregated come from one message of each
            // day, and aggregate functions in the projection, such as count(*), run over that
            // day's messages.
            case CONVERSATION: {
                cursor = db.query(
                        "messages",
                        projection,
                        selection,
                        selectionArgs,
                        "sent_at_day",
                        null,
                        sortOrder);
                // The days come from the messages table: watch the URI that its writes notify.
                uri = TelrivikContract.MessagesEntry.CONTENT_URI;
                break;
            }

            // Same grouping as CONVERSATION, through the overload that also takes a distinct flag
            // and a limit, here false and null, so it returns the same rows. This cursor keeps the
            // conversations URI for notifications, and none of the write methods accept that URI.
            case CONVERSATIONS: {
                cursor = db.query(
                        false,
                        "messages",
                        projection,
                        selection,
                        selectionArgs,
                        "sent_at_day",
                        null,
                        sortOrder,
                        null);
                break;
            }

            case ANSWERS: {
                cursor = db.query(
                        "answers",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case PRODUCTS: {
                cursor = db.query(
                        "products",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            // products/# follows the same item pattern, matching id_product against the id in the
            // URI.
            case PRODUCTS_ID: {
                cursor = db.query(
                        "products",
                        projection,
                        "id_product" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case OFFERS: {
                cursor = db.query(
                        "offers",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // Registers for changes on the exact request URI (the messages URI for CONVERSATION). For
        // item URIs this is the "/#" form, not the collection URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the returned cursor and must close it when done.
        return cursor;
    }

    /**
     * Accepts only collection URIs that name one table; item, join, day and conversation URIs fall
     * to the default and throw. insertRow throws before any URI is built, so a failed insert
     * neither returns a URI nor notifies observers. On success the returned URI comes from the
     * matching contract entry's builder, given the new row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        // As in query, the writable database is fetched before matching, so an unknown URI opens
        // it before throwing.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        Uri return_uri;

        long inserted_id;

        switch (sUriMatcher.match(uri)) {
            case EVENTS: {
                inserted_id = insertRow(uri, db, "events", contentValues);
                return_uri = TelrivikContract.EventsEntry.buildEventsUri(inserted_id);
                break;
            }
            case EVENTS_HAS_SPEAKERS: {
                inserted_id = insertRow(uri, db, "events_has_speakers", contentValues);
                return_uri = TelrivikContract.EventsHasSpeakersEntry.buildEventHasSpeakersUri(inserted_id);
                break;
            }
            case SPEAKERS: {
                inserted_id = insertRow(uri, db, "speakers", contentValues);
                return_uri = TelrivikContract.SpeakersEntry.buildSpeakersUri(inserted_id);
                break;
            }
            case SPONSORS: {
                inserted_id = insertRow(uri, db, "sponsors", contentValues);
                return_uri = TelrivikContract.SponsorsEntry.buildSponsorsUri(inserted_id);
                break;
            }
            case PLACES: {
                // places rows are written into the location table, the same table query reads for
                // places.
                inserted_id = insertRow(uri, db, "location", contentValues);
                return_uri = TelrivikContract.LocationsEntry.buildPlacesUri(inserted_id);
                break;
            }
            case FLOORPLANS: {
                inserted_id = insertRow(uri, db, "floorplans", contentValues);
                return_uri = TelrivikContract.FloorPlansEntry.buildFloorPlansUri(inserted_id);
                break;
            }
            case TRACKS: {
                inserted_id = insertRow(uri, db, "tracks", contentValues);
                return_uri = TelrivikContract.TracksEntry.buildTracksColorsUri(inserted_id);
                break;
            }
            case ROOMS: {
                inserted_id = insertRow(uri, db, "rooms", contentValues);
                return_uri = TelrivikContract.RoomsEntry.buildRoomColorsUri(inserted_id);
                break;
            }
            case DOCUMENTS: {
                inserted_id = insertRow(uri, db, "documents", contentValues);
                return_uri = TelrivikContract.DocumentsEntry.buildDocumentsUri(inserted_id);
                break;
            }
            case USERS: {
                inserted_id = insertRow(uri, db, "users", contentValues);
                return_uri = TelrivikContract.UsersEntry.buildUsersUri(inserted_id);
                break;
            }
            case ALBUMS: {
                inserted_id = insertRow(uri, db, "albums", contentValues);
                return_uri = TelrivikContract.AlbumsEntry.buildAlbumsUri(inserted_id);
                break;
            }
            case PHOTOS: {
                inserted_id = insertRow(uri, db, "photos", contentValues);
                return_uri = TelrivikContract.PhotosEntry.buildPhotosUri(inserted_id);
                break;
            }
            case ALERTS: {
                inserted_id = insertRow(uri, db, "alerts", contentValues);
                return_uri = TelrivikContract.AlertsEntry.buildAlertsUri(inserted_id);
                break;
            }
            case QUESTIONS: {
                inserted_id = insertRow(uri, db, "questions", contentValues);
                return_uri = TelrivikContract.QuestionsEntry.buildQuestionsUri(inserted_id);
                break;
            }
            case THREADS: {
                inserted_id = insertRow(uri, db, "thread", contentValues);
                return_uri = TelrivikContract.ThreadsEntry.buildThreadsEntryUri(inserted_id);
                break;
            }
            case MESSAGES: {
                inserted_id = insertRow(uri, db, "messages", contentValues);
                return_uri = TelrivikContract.QuestionsEntry.buildQuestionsUri(inserted_id);
                break;
            }
            case ANSWERS: {
                inserted_id = insertRow(uri, db, "answers", contentValues);
                return_uri = TelrivikContract.AnswersEntry.buildAnwersUri(inserted_id);
                break;
            }
            case EXHIBITORS: {
                inserted_id = insertRow(uri, db, "exhibitors", contentValues);
                return_uri = TelrivikContract.ExhibitorsEntry.buildExhibitorUri(inserted_id);
                break;
            }
            case PRODUCTS: {
                inserted_id = insertRow(uri, db, "products", contentValues);
                return_uri = TelrivikContract.ProductsEntry.buildProductsUri(inserted_id);
                break;
            }
            case OFFERS: {
                inserted_id = insertRow(uri, db, "offers", contentValues);
                return_uri = TelrivikContract.OffersEntry.buildOffersUri(inserted_id);
                break;
            }
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // Runs only after the row is written, on the request URI, such as the events collection
        // URI. Passing a null observer means no observer is treated as the origin of the change,
        // so none is skipped. Cursors from query that registered that same URI are told to
        // requery.
        getContext().getContentResolver().notifyChange(uri, null);
        return return_uri;
    }

    /**
     * Deletes by the caller's selection on collection URIs only. Item URIs such as events/42
     * throw, so removing one row needs a selection on its id column. A null selection deletes
     * every row of the table. The returned count is the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        int deleted_count;

        switch (sUriMatcher.match(uri)) {
            case EVENTS: {
                deleted_count = db.delete("events", selection, selectionArgs);
                break;
            }
            case EVENTS_HAS_SPEAKERS: {
                deleted_count = db.delete("events_has_speakers", selection, selectionArgs);
                break;
            }
            case SPEAKERS: {
                deleted_count = db.delete("speakers", selection, selectionArgs);
                break;
            }
            case SPONSORS: {
                deleted_count = db.delete("sponsors", selection, selectionArgs);
                break;
            }
            case PLACES: {
                deleted_count = db.delete("location", selection, selectionArgs);
                break;
            }
            case FLOORPLANS: {
                deleted_count = db.delete("floorplans", selection, selectionArgs);
                break;
            }
            case TRACKS: {
                deleted_count = db.delete("tracks", selection, selectionArgs);
                break;
            }
            case ROOMS: {
                deleted_count = db.delete("rooms", selection, selectionArgs);
                break;
            }
            case DOCUMENTS: {
                deleted_count = db.delete("documents", selection, selectionArgs);
                break;
            }
            case USERS: {
                deleted_count = db.delete("users", selection, selectionArgs);
                break;
            }
            case ALBUMS: {
                deleted_count = db.delete("albums", selection, selectionArgs);
                break;
            }
            case PHOTOS: {
                deleted_count = db.delete("photos", selection, selectionArgs);
                break;
            }
            case ALERTS: {
                deleted_count = db.delete("alerts", selection, selectionArgs);
                break;
            }
            case QUESTIONS: {
                deleted_count = db.delete("questions", selection, selectionArgs);
                break;
            }
            case THREADS: {
                deleted_count = db.delete("thread", selection, selectionArgs);
                break;
            }
            case MESSAGES: {
                deleted_count = db.delete("messages", selection, selectionArgs);
                break;
            }
            case ANSWERS: {
                deleted_count = db.delete("answers", selection, selectionArgs);
                break;
            }
            case EXHIBITORS: {
                deleted_count = db.delete("exhibitors", selection, selectionArgs);
                break;
            }
            case PRODUCTS: {
                deleted_count = db.delete("products", selection, selectionArgs);
                break;
            }
            case OFFERS: {
                deleted_count = db.delete("offers", selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // Notifies even when zero rows were removed, so observers of that collection hear about
        // every delete call that gets this far.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted_count;
    }

    /**
     * Works like delete: collection URIs only, the caller's selection applied as given, and a null
     * selection updating every row. contentValues holds the column-to-value pairs written into
     * each matched row, and the return value is the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        int updated_count;

        switch (sUriMatcher.match(uri)) {
            case EVENTS: {
                updated_count = db.update("events", contentValues, selection, selectionArgs);
                break;
            }
            case EVENTS_HAS_SPEAKERS: {
                updated_count = db.update("events_has_speakers", contentValues, selection, selectionArgs);
                break;
            }
            case SPEAKERS: {
                updated_count = db.update("speakers", contentValues, selection, selectionArgs);
                break;
            }
            case SPONSORS: {
                updated_count = db.update("sponsors", contentValues, selection, selectionArgs);
                break;
            }
            case PLACES: {
                updated_count = db.update("location", contentValues, selection, selectionArgs);
                break;
            }
            case FLOORPLANS: {
                updated_count = db.update("floorplans", contentValues, selection, selectionArgs);
                break;
            }
            case TRACKS: {
                updated_count = db.update("tracks", contentValues, selection, selectionArgs);
                break;
            }
            case ROOMS: {
                updated_count = db.update("rooms", contentValues, selection, selectionArgs);
                break;
            }
            case DOCUMENTS: {
                updated_count = db.update("documents", contentValues, selection, selectionArgs);
                break;
            }
            case USERS: {
                updated_count = db.update("users", contentValues, selection, selectionArgs);
                break;
            }
            case ALBUMS: {
                updated_count = db.update("albums", contentValues, selection, selectionArgs);
                break;
            }
            case PHOTOS: {
                updated_count = db.update("photos", contentValues, selection, selectionArgs);
                break;
            }
            case ALERTS: {
                updated_count = db.update("alerts", contentValues, selection, selectionArgs);
                break;
            }
            case QUESTIONS: {
                updated_count = db.update("questions", contentValues, selection, selectionArgs);
                break;
            }
            case THREADS: {
                updated_count = db.update("thread", contentValues, selection, selectionArgs);
                break;
            }
            case MESSAGES: {
                updated_count = db.update("messages", contentValues, selection, selectionArgs);
                break;
            }
            case ANSWERS: {
                updated_count = db.update("answers", contentValues, selection, selectionArgs);
                break;
            }
            case EXHIBITORS: {
                updated_count = db.update("exhibitors", contentValues, selection, selectionArgs);
                break;
            }
            case PRODUCTS: {
                updated_count = db.update("products", contentValues, selection, selectionArgs);
                break;
            }
            case OFFERS: {
                updated_count = db.update("offers", contentValues, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // As in delete, the change is announced on the request URI whatever the count, zero
        // included.
        getContext().getContentResolver().notifyChange(uri, null);
        return updated_count;
    }

    /**
     * Wraps SQLiteDatabase.insert with a null nullColumnHack, so an empty ContentValues makes the
     * insert fail. insert reports failures, such as a constraint violation, by returning -1
     * instead of throwing; this method turns that into an SQLException naming the URI. The uri
     * argument is used only in that message.
     */
    private long insertRow(Uri uri, SQLiteDatabase db, String tableName, ContentValues contentValues) {
        long inserted_id;
        inserted_id = db.insert(tableName, null, contentValues);

        // -1 is the failure value insert returns. Testing <= 0 also treats an id of 0 as a
        // failure.
        if (inserted_id <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return inserted_id;
    }
}
