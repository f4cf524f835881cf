/*
 * Declares the names shared between a content provider and its callers for a conference app's
 * local data: one authority, a base content URI, path segments, and a nested entry class per data
 * set. Each entry pairs a table name and column names, where it has them, with a content URI built
 * from BASE_CONTENT_URI plus its path. It also gives a MIME type string and, for most, a helper
 * that appends a numeric id. Entries with only a URI and a type name a path rather than a table.
 * All values are static constants, so callers need no instance and no setup.
 */
package com.telrivik.android.privider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Only holds constants and nested entry classes; nothing in it keeps state, so any part of the app
 * can read these values from any thread.
 */
public class TelrivikContract {

    /**
     * The authority is the host part of every URI below and the middle part of every MIME type, so
     * a change here moves all of them together.
     */
    public static final String AUTHORITY = "com.telrivik.android.sdm2016.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Used alone for the events table and as the first segment of the joined event paths
     * (events/speakers, events/rooms, events/tracks) built further down.
     */
    public static final String PATH_EVENTS = "events";

    /**
     * Holds a slash, so it is only joined into MIME type strings; the matching URI is built from
     * two separate appendPath calls in EventWithTrackEntry.
     */
    public static final String PATH_EVENTS_WITH_TRACKS = "events/tracks";

    public static final String PATH_EVENTS_WITH_ROOMS = "events/rooms";

    /**
     * Like the two joined paths above it, this string is used only in a MIME type;
     * SpeakerHasEventsEntry builds its URI from PATH_EVENTS and PATH_SPEAKERS as two segments.
     */
    public static final String PATH_SPEAKER_HAS_EVENTS = "events/speakers";

    public static final String PATH_EVENTS_HAS_SPEAKERS = "events_has_speakers";

    public static final String PATH_SPEAKERS = "speakers";

    public static final String PATH_TRACKS = "tracks";

    public static final String PATH_ROOMS = "rooms";

    public static final String PATH_USERS = "users";

    public static final String PATH_EVENTS_DAYS = "events_days";

    /**
     * Plural and singular paths below give two separate URIs, conversations and conversation, each
     * with its own entry class.
     */
    public static final String PATH_MESSAGES_CONVERSTAIONS = "conversations";

    public static final String PATH_MESSAGES_CONVERSTAION = "conversation";

    public static final String PATH_MESSAGES = "messages";

    public static final String PATH_THREADS = "threads";

    public static final String PATH_ANSWERS = "answers";

    public static final String PATH_QUESTIONS = "questions";

    public static final String PATH_ALERTS = "alerts";

    public static final String PATH_PHOTOS = "photos";

    public static final String PATH_ALBUMS = "albums";

    public static final String PATH_FLOORPLANS = "floorplans";

    /**
     * The URI path for LocationsEntry; that entry's TABLE_NAME is location, so the path and the
     * table name are not the same string.
     */
    public static final String PATH_PLACES = "places";

    public static final String PATH_DOCUMENTS = "documents";

    public static final String PATH_EXHIBITORS = "exhibitors";

    public static final String PATH_SPONSORS = "sponsors";

    public static final String PATH_PRODUCTS = "products";

    public static final String PATH_OFFERS = "offers";

    /**
     * Column names and URIs for the offers table; it has the same column set as ProductsEntry
     * apart from the id column's name.
     */
    public static final class OffersEntry implements BaseColumns {

        public static final String TABLE_NAME = "offers";

        /**
         * Holds the same value as the BaseColumns._ID it hides, so code that reads either name
         * gets the column _id.
         */
        public static final String _ID = "_id";

        public static final String TITLE = "title";

        public static final String NAME = "name";

        public static final String ID_OFFER = "id_offer";

        public static final String DESCRIPTION = "description";

        public static final String WEBSITE = "website";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_WIDTH = "image_width";

        public static final String IMAGE_HEIGHT = "image_height";

        public static final String IS_READ = "is_read";

        public static final String GALLERY = "gallery";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_OFFERS).build();

        /**
         * ContentResolver.CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, so this gives
         * vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider/offers for a set of rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_OFFERS;

        /**
         * Item type for a single row,
         * vnd.android.cursor.item/com.telrivik.android.sdm2016.provider/offers, as opposed to the
         * dir type above for a set of rows.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_OFFERS;

        public static Uri buildOffersUri(long idOffer) {
            return ContentUris.withAppendedId(CONTENT_URI, idOffer);
        }

    }

    /**
     * Column names and URIs for the products table; ID_PRODUCT takes the place of the offers id
     * column, and the other column strings are the same.
     */
    public static final class ProductsEntry implements BaseColumns {

        public static final String TABLE_NAME = "products";

        public static final String _ID = "_id";

        public static final String TITLE = "title";

        public static final String NAME = "name";

        public static final String ID_PRODUCT = "id_product";

        public static final String DESCRIPTION = "description";

        public static final String WEBSITE = "website";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_WIDTH = "image_width";

        public static final String IMAGE_HEIGHT = "image_height";

        public static final String IS_READ = "is_read";

        public static final String GALLERY = "gallery";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PRODUCTS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_PRODUCTS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_PRODUCTS;

        public static Uri buildProductsUri(long idProducts) {
            return ContentUris.withAppendedId(CONTENT_URI, idProducts);
        }

    }

    /**
     * Column names for sponsors with both profile and contact fields; ExhibitorsEntry declares the
     * same column strings except for its id column.
     */
    public static final class SponsorsEntry implements BaseColumns {

        public static final String TABLE_NAME = "sponsors";

        public static final String _ID = "_id";

        public static final String TITLE = "title";

        public static final String NAME = "name";

        public static final String ID_SPONSOR = "id_sponsor";

        public static final String DESCRIPTION = "description";

        public static final String WEBSITE = "website";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_WIDTH = "image_width";

        public static final String IMAGE_HEIGHT = "image_height";

        public static final String CITY = "city";

        public static final String FACEBOOK = "facebook";

        public static final String TWITTER = "twitter";

        public static final String LINKED_IN = "linked_in";

        public static final String YOUTUBE = "youtube";

        public static final String STATE = "state";

        public static final String ZIP_CODE = "zip_code";

        public static final String ADDRESS = "address";

        public static final String PHONE = "phone";

        public static final String FAX = "fax";

        public static final String EMAIL = "email";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SPONSORS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_SPONSORS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_SPONSORS;

        public static Uri buildSponsorsUri(long idSponsor) {
            return ContentUris.withAppendedId(CONTENT_URI, idSponsor);
        }

    }

    /**
     * Same column layout as SponsorsEntry under the exhibitors table and path, with its own id
     * column.
     */
    public static final class ExhibitorsEntry implements BaseColumns {

        public static final String TABLE_NAME = "exhibitors";

        public static final String _ID = "_id";

        public static final String TITLE = "title";

        public static final String NAME = "name";

        /**
         * The stored column name is the string id_exibitor, not the constant's name, so SQL
         * written by hand must use that exact string or go through this constant.
         */
        public static final String ID_EXHIBITOR = "id_exibitor";

        public static final String DESCRIPTION = "description";

        public static final String WEBSITE = "website";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_WIDTH = "image_width";

        public static final String IMAGE_HEIGHT = "image_height";

        public static final String CITY = "city";

        public static final String FACEBOOK = "facebook";

        public static final String TWITTER = "twitter";

        public static final String LINKED_IN = "linked_in";

        public static final String YOUTUBE = "youtube";

        public static final String STATE = "state";

        public static final String ZIP_CODE = "zip_code";

        public static final String ADDRESS = "address";

        public static final String PHONE = "phone";

        public static final String FAX = "fax";

        public static final String EMAIL = "email";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EXHIBITORS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EXHIBITORS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EXHIBITORS;

        public static Uri buildExhibitorUri(long idExibitor) {
            return ContentUris.withAppendedId(CONTENT_URI, idExibitor);
        }

    }

    /**
     * Photos carry ID_ALBUM with the same string as AlbumsEntry.ID_ALBUM, so rows from the two
     * tables can be matched on id_album. No CONTENT_ITEM_TYPE is declared here.
     */
    public static final class PhotosEntry implements BaseColumns {

        public static final String TABLE_NAME = "photos";

        public static final String _ID = "_id";

        public static final String ID_ALBUM = "id_album";

        public static final String IMAGE_URL = "image_url";

        public static final String THUMBNAIL_URL = "thumbnail_url";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PHOTOS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_PHOTOS;

        public static Uri buildPhotosUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Albums keep an image_count column next to the image_url shared with many other entries; only
     * a dir type is declared.
     */
    public static final class AlbumsEntry implements BaseColumns {

        public static final String TABLE_NAME = "albums";

        public static final String _ID = "_id";

        public static final String ID_ALBUM = "id_album";

        public static final String NAME = "name";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_COUNT = "image_count";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ALBUMS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_ALBUMS;

        public static Uri buildAlbumsUri(long idAlbum) {
            return ContentUris.withAppendedId(CONTENT_URI, idAlbum);
        }

    }

    /**
     * Floor plans use the floorplans table and path and refer to a place through id_place.
     */
    public static final class FloorPlansEntry implements BaseColumns {

        public static final String TABLE_NAME = "floorplans";

        public static final String _ID = "_id";

        public static final String ID_PLACE = "id_place";

        public static final String NAME = "name";

        public static final String IMAGE_URL = "image_url";

        public static final String THUMB_URL = "thumb_url";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLOORPLANS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_FLOORPLANS;

        public static Uri buildFloorPlansUri(long idPlace) {
            return ContentUris.withAppendedId(CONTENT_URI, idPlace);
        }

    }

    /**
     * Documents hold a name, a document_url and an is_favorite flag keyed by id_document; only a
     * dir type is declared.
     */
    public static final class DocumentsEntry implements BaseColumns {

        public static final String TABLE_NAME = "documents";

        public static final String _ID = "_id";

        public static final String ID_DOCUMENT = "id_document";

        public static final String NAME = "name";

        public static final String DOC_URL = "document_url";

        public static final String IS_FAVORITE = "is_favorite";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DOCUMENTS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_DOCUMENTS;

        public static Uri buildDocumentsUri(long idDocument) {
            return ContentUris.withAppendedId(CONTENT_URI, idDocument);
        }

    }

    /**
     * Places data; the URI path comes from PATH_PLACES while the table is named location, so code
     * that maps URIs to tables must pair these two explicitly.
     */
    public static final class LocationsEntry implements BaseColumns {

        /**
         * Differs from the URI path places below, so this constant, not the path, is the name to
         * use in SQL.
         */
        public static final String TABLE_NAME = "location";

        public static final String _ID = "_id";

        public static final String NAME = "name";

        public static final String IMAGE_URL = "image_url";

        public static final String CITY = "city";

        public static final String ZIP_CODE = "zip_code";

        public static final String ADDRESS = "address";

        public static final String PHONE = "phone";

        public static final String FAX = "fax";

        public static final String EMAIL = "email";

        public static final String STATE = "state";

        public static final String LAT = "lat";

        public static final String LON = "lon";

        public static final String DESCRIPTION = "description";

        public static final String ID_LOCATION = "id_location";

        public static final String WEBSITE = "website";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PLACES).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_PLACES;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_PLACES;

        public static Uri buildPlacesUri(long idLocation) {
            return ContentUris.withAppendedId(CONTENT_URI, idLocation);
        }

    }

    /**
     * Alerts carry both an id_alert and an id_news column, a stored insert date plus a readable
     * form of it, and an optional link given by URL and text.
     */
    public static final class AlertsEntry implements BaseColumns {

        public static final String TABLE_NAME = "alerts";

        public static final String _ID = "_id";

        /**
         * The stored column name is date_instert, and SQL written by hand must match that exact
         * string.
         */
        public static final String DATE_INSERT = "date_instert";

        /**
         * A second column next to DATE_INSERT; nothing here ties their formats together, so code
         * writing one must set the other itself.
         */
        public static final String READABLE_DATE_INSERT = "readable_date_insert";

        public static final String CONTENT = "content";

        public static final String ID_NEWS = "id_news";

        public static final String ID_ALERT = "id_alert";

        public static final String IS_READ = "is_read";

        public static final String MORE_INFO_URL = "more_info_url";

        public static final String MORE_INFO_TEXT = "more_info_text";

        public static final String TITLE = "title";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ALERTS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_ALERTS;

        public static Uri buildAlertsUri(long idAlert) {
            return ContentUris.withAppendedId(CONTENT_URI, idAlert);
        }
    }

    /**
     * Questions keyed by id_contests_question, the same column string AnswersEntry uses, so
     * answers can be matched to their question through it.
     */
    public static final class QuestionsEntry implements BaseColumns {

        public static final String TABLE_NAME = "questions";

        public static final String _ID = "_id";

        public static final String ID_CONTESTS_QUESTION = "id_contests_question";

        public static final String QUESTION = "question";

        public static final String TYPE = "type";

        public static final String IMAGE_URL = "image_url";

        /**
         * Both this entry and AnswersEntry have a column named answers, so a query over both
         * tables has to qualify it with TABLE_NAME to avoid an ambiguous name.
         */
        public static final String ANSWERS = "answers";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_QUESTIONS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_QUESTIONS;

        public static Uri buildQuestionsUri(long idContestsQuestion) {
            return ContentUris.withAppendedId(CONTENT_URI, idContestsQuestion);
        }

    }

    /**
     * Answers link a question through id_contests_question and a contest through id_contest, with
     * type, user and answers columns.
     */
    public static final class AnswersEntry implements BaseColumns {

        public static final String TABLE_NAME = "answers";

        public static final String _ID = "_id";

        public static final String ID_CONTESTS_QUESTION = "id_contests_question";

        /**
         * The constant is ID_CONTESTS but the column string is id_contest, in the singular.
         */
        public static final String ID_CONTESTS = "id_contest";

        public static final String TYPE = "type";

        public static final String USER = "user";

        public static final String ANSWERS = "answers";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ANSWERS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_ANSWERS;

        public static Uri buildAnwersUri(long idAnswer) {
            return ContentUris.withAppendedId(CONTENT_URI, idAnswer);
        }

    }

    /**
     * Thread rows keep one message, the partner's name and image, and an unread count per
     * conversation; the table is thread while the URI path is threads.
     */
    public static final class ThreadsEntry implements BaseColumns {

        /**
         * Singular, unlike PATH_THREADS, so SQL must use this value and not the URI path.
         */
        public static final String TABLE_NAME = "thread";

        public static final String _ID = "_id";

        public static final String ID_CONVERSATION = "id_conversation";

        public static final String ID_SENDER = "id_sender";

        public static final String ID_RECEIVER = "id_receiver";

        public static final String ID_PARTNER = "id_partner";

        public static final String MESSAGE = "message";

        public static final String SENT_AT = "sent_at";

        public static final String FIRSTNAME = "firstname";

        public static final String LASTNAME = "lastname";

        public static final String UNREAD_MESSAGES = "unread_messages";

        public static final String IMAGE_URL = "image_url";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_THREADS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_THREADS;

        public static Uri buildThreadsEntryUri(long idSender) {
            return ContentUris.withAppendedId(CONTENT_URI, idSender);
        }

    }

    /**
     * Single messages with sender, receiver and partner ids, a time and a day column, and flags
     * for organizer, read and added.
     */
    public static final class MessagesEntry implements BaseColumns {

        public static final String TABLE_NAME = "messages";

        public static final String _ID = "_id";

        public static final String ID_SENDER = "id_sender";

        public static final String ID_RECEIVER = "id_receiver";

        public static final String ID_PARTNER = "id_partner";

        public static final String MESSAGE = "message";

        public static final String SENT_AT = "sent_at";

        /**
         * Kept beside SENT_AT as a separate column, so inserts that set one must also set the
         * other for queries on either to agree.
         */
        public static final String SENT_AT_DAY = "sent_at_day";

        public static final String IS_FROM_ORGANIZER = "is_from_organizer";

        public static final String IS_READ = "is_read";

        public static final String IS_ADDED = "is_added";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MESSAGES).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_MESSAGES;

        public static Uri buildMessagesEntryUri(long idSender) {
            return ContentUris.withAppendedId(CONTENT_URI, idSender);
        }

    }

    public static final class ConversationsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MESSAGES_CONVERSTAIONS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_MESSAGES_CONVERSTAIONS;

    }

    /**
     * Singular counterpart of ConversationsEntry with the path conversation, also without table or
     * columns.
     */
    public static final class ConversationEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MESSAGES_CONVERSTAION).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_MESSAGES_CONVERSTAION;

    }


    public static final class EventsDaysEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS_DAYS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS_DAYS;

    }

    //EventsHasSpeakers
    public static final class EventsHasSpeakersEntry implements BaseColumns {

        /**
         * A link table between events and speakers, one row per pair of id_event and id_speaker,
         * using the same column strings as EventsEntry and SpeakersEntry.
         */
        public static final String TABLE_NAME = "events_has_speakers";

        public static final String _ID = "_id";

        public static final String ID_EVENT = "id_event";

        public static final String ID_SPEAKER = "id_speaker";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS_HAS_SPEAKERS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS_HAS_SPEAKERS;

        public static Uri buildEventHasSpeakersUri(long idEvent) {
            return ContentUris.withAppendedId(CONTENT_URI, idEvent);
        }

    }

    /**
     * Users have profile, contact and social columns plus is_favorite and added_from; dir and item
     * types are both declared.
     */
    public static final class UsersEntry implements BaseColumns {

        public static final String TABLE_NAME = "users";

        public static final String _ID = "_id";

        public static final String ID_USER = "id_user";

        public static final String FIRSTNAME = "firstname";

        /**
         * The constant LASTTNAME maps to the column lastname; the same constant name is used in
         * SpeakersEntry.
         */
        public static final String LASTTNAME = "lastname";

        public static final String DESCRIPTION = "description";

        public static final String HEADLINE = "headline";

        public static final String IMAGE_URL = "image_url";

        public static final String IS_FAVORITE = "is_favorite";

        /**
         * A plain text column; nothing here gives it a set of allowed values.
         */
        public static final String ADDED_FROM = "added_from";

        public static final String EMAIL = "email";

        public static final String COUNTRY_NAME = "country_name";

        public static final String PHONE = "phone";

        public static final String EXPERIENCE = "experience";

        public static final String EDUCATION = "education";

        public static final String LINKED_IN = "linked_in";

        public static final String FACEBOOK = "facebook";

        public static final String TWITTER = "twitter";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USERS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_USERS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_USERS;

        public static Uri buildUsersUri(long idUser) {
            return ContentUris.withAppendedId(CONTENT_URI, idUser);
        }

    }

    /**
     * Speakers have their own id_speaker and also an id_user, using the same column string as
     * UsersEntry.ID_USER.
     */
    public static final class SpeakersEntry implements BaseColumns {

        public static final String TABLE_NAME = "speakers";

        public static final String _ID = "_id";

        public static final String ID_SPEAKER = "id_speaker";

        public static final String ID_USER = "id_user";

        public static final String FIRSTNAME = "firstname";

        public static final String LASTTNAME = "lastname";

        public static final String DESCRIPTION = "description";

        public static final String IMAGE_URL = "image_url";

        public static final String IS_FAVORITE = "is_favorite";

        public static final String EMAIL = "email";

        public static final String COMPANY_NAME = "company_name";

        public static final String COMPANY_POSITION = "company_position";

        public static final String COUNTRY_NAME = "country_name";

        public static final String PHONE = "phone";

        public static final String LINKED_IN = "linked_in";

        public static final String FACEBOOK = "facebook";

        public static final String TWITTER = "twitter";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SPEAKERS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_SPEAKERS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_SPEAKERS;

        public static Uri buildSpeakersUri(long idSpeaker) {
            return ContentUris.withAppendedId(CONTENT_URI, idSpeaker);
        }

    }

    /**
     * Only a URI and a dir type for the joined path events/speakers; no table or columns are
     * declared.
     */
    public static final class SpeakerHasEventsEntry implements BaseColumns {

        /**
         * Two appendPath calls make two segments, events then speakers; passing the joined string
         * once would have its slash encoded as %2F and give a different URI.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS).appendPath(PATH_SPEAKERS).build();

        /**
         * Built from the joined string PATH_SPEAKER_HAS_EVENTS, which matches the two-segment URI
         * above.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_SPEAKER_HAS_EVENTS;

    }

    /**
     * Joined path events/rooms, built the same way as SpeakerHasEventsEntry; only a URI and a dir
     * type.
     */
    public static final class EventWithRoomEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS).appendPath(PATH_ROOMS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS_WITH_ROOMS;

    }

    /**
     * Joined path events/tracks; EventsEntry and TracksEntry both have an id_track column, so a
     * query over both tables must qualify it.
     */
    public static final class EventWithTrackEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS).appendPath(PATH_TRACKS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS_WITH_TRACKS;

    }

    /**
     * Tracks pair an id_track with a name and a color column.
     */
    public static final class TracksEntry implements BaseColumns {

        public static final String TABLE_NAME = "tracks";

        public static final String _ID = "_id";

        public static final String ID_TRACK = "id_track";

        public static final String TRACK_NAME = "track_name";

        public static final String TRACK_COLOR = "track_color";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRACKS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_TRACKS;

        public static Uri buildTracksColorsUri(long idTracksColor) {
            return ContentUris.withAppendedId(CONTENT_URI, idTracksColor);
        }

    }

    /**
     * Rooms pair an id_room with a name and a color; room_name also appears as a column in
     * EventsEntry.
     */
    public static final class RoomsEntry implements BaseColumns {

        public static final String TABLE_NAME = "rooms";

        public static final String _ID = "_id";

        public static final String ID_ROOM = "id_room";

        public static final String ROOM_NAME = "room_name";

        public static final String ROOM_COLOR = "room_color";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ROOMS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_ROOMS;

        public static Uri buildRoomColorsUri(long idRoomColor) {
            return ContentUris.withAppendedId(CONTENT_URI, idRoomColor);
        }

    }

    /**
     * Events link to a track and a room by id_track and id_room, keep favorite and read flags, and
     * hold start and end times plus a start_date column.
     */
    public static final class EventsEntry implements BaseColumns {

        public static final String TABLE_NAME = "events";

        public static final String _ID = "_id";

        public static final String ID_EVENT = "id_event";

        public static final String IS_FAVORITE = "is_favorite";

        public static final String IS_READ = "is_read";

        /**
         * Maps to the column name, the same string that other entries use, so it must be qualified
         * with TABLE_NAME when another table is part of the query.
         */
        public static final String EVENT_NAME = "name";

        public static final String EVENT_DESCRIPTION = "description";

        public static final String ID_TRACK = "id_track";

        public static final String ID_ROOM = "id_room";

        /**
         * Both this column and the one in RoomsEntry are named room_name; in a query over both
         * tables, an unqualified room_name is ambiguous.
         */
        public static final String ROOM_NAME = "room_name";

        public static final String FACILITY_NAME = "facility_name";

        public static final String HAS_POLLS = "has_polls";

        public static final String EVENT_STARTDATETIME = "start_datetime";

        public static final String EVENT_ENDDATETIME = "end_datetime";

        /**
         * A separate column next to EVENT_STARTDATETIME, so writers must keep the two in step
         * themselves.
         */
        public static final String EVENT_STARTDATE = "start_date";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EVENTS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + AUTHORITY + "/" + PATH_EVENTS;

        public static Uri buildEventsUri(long idEvent) {
            return ContentUris.withAppendedId(CONTENT_URI, idEvent);
        }

    }

}
