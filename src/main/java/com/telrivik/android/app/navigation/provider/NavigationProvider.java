/*
 * Serves the bundled navigation database as a ContentProvider. onCreate has the helper copy the
 * database into place. After that, query, insert, update and delete each map the URI to one of
 * seven codes through a shared UriMatcher and switch on that code. The four plain table paths read
 * and write a single table, while the three join paths support only query, through
 * SQLiteQueryBuilders that the static block sets up once. Writes go through the helper's writable
 * database and notify observers of the request URI, and query cursors register for that same URI.
 * An unmatched URI throws IllegalStateException in every method except onCreate.
 */
package com.telrivik.android.app.navigation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class NavigationProvider extends ContentProvider{
    //constants representing uri match_value of the different uris
    private static final int NODES = 100;
    private static final int FLOORS = 101;
    private static final int NEIGHBOURS = 102;
    private static final int FLOOR_HAS_NODES = 103;
    private static final int NODE_HAS_NEIGHBOURS = 104;
    private static final int CATEGORIES = 105;
    private static final int NODE_HAS_CATEGORY = 106;

    /**
     * Built once when the class loads and shared by getType, query, insert, delete and update.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private NavigationDBHelper mDBHelper;

    /**
     * Each builder holds only its FROM clause; query passes the caller's projection, selection,
     * arguments and sort order straight through with no grouping.
     */
    private static  final SQLiteQueryBuilder sFloorHasNodesQueryBuilder = new SQLiteQueryBuilder();

    private static final SQLiteQueryBuilder sNodeHasNeighboursQueryBuilder;

    private static final SQLiteQueryBuilder sNodeHasCategoryQueryBuilder;

    static{
        // LEFT JOIN keeps every floor: a floor with three nodes yields three rows, and a floor
        // with none yields one row whose nodes columns are null.
        sFloorHasNodesQueryBuilder.setTables(NavigationContract.FloorsEntry.TABLE_NAME +
                " LEFT JOIN " + NavigationContract.NodesEntry.TABLE_NAME +
                " ON " + NavigationContract.FloorsEntry.TABLE_NAME + "." + NavigationContract.FloorsEntry.ID_FLOOR +
                " = " + NavigationContract.NodesEntry.TABLE_NAME + "." + NavigationContract.NodesEntry.FLOOR_ID);
        sNodeHasNeighboursQueryBuilder = new SQLiteQueryBuilder();
        // A node with two neighbour rows yields two rows, and a node with none yields one row with
        // null neighbours columns. Both tables have id_node, so columns in the projection or
        // selection need the table prefix.
        sNodeHasNeighboursQueryBuilder.setTables(NavigationContract.NodesEntry.TABLE_NAME +
                        " LEFT JOIN " + NavigationContract.NeighboursEntry.TABLE_NAME +
                        " ON " + NavigationContract.NodesEntry.TABLE_NAME + "." + NavigationContract.NodesEntry.ID_NODE +
                        " = " + NavigationContract.NeighboursEntry.TABLE_NAME + "." + NavigationContract.NeighboursEntry.ID_NODE);


        sNodeHasCategoryQueryBuilder = new SQLiteQueryBuilder();
        // A node whose category_id matches no categories row still appears, with its categories
        // columns null.
        sNodeHasCategoryQueryBuilder.setTables(NavigationContract.NodesEntry.TABLE_NAME +
                        " LEFT JOIN " + NavigationContract.CategoriesEntry.TABLE_NAME +
                        " ON " + NavigationContract.NodesEntry.TABLE_NAME + "." + NavigationContract.NodesEntry.CATEGORY_ID +
                        " = " + NavigationContract.CategoriesEntry.TABLE_NAME + "." + NavigationContract.CategoriesEntry.ID_CATEGORY);
    }

    /**
     * Only bare paths are registered, with no "#" id pattern, so a URI such as .../nodes/7 returns
     * NO_MATCH and reaches the default branch of each switch. The root authority URI also returns
     * NO_MATCH, the value passed to the constructor.
     */
    private static UriMatcher buildUriMatcher(){
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        //apply details of the uri
        //content://com.telrivik.android.sdm2016.provider2/nodes
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_NODES, NODES);
        //content://com.telrivik.android.sdm2016.provider2/floors
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_FLOORS, FLOORS);
        //content://com.telrivik.android.sdm2016.provider2/neighbours
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_NEIGHBOURS, NEIGHBOURS);
        //content://com.telrivik.android.sdm2016.provider2/floor_has_nodes
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_FLOOR_HAS_NODES, FLOOR_HAS_NODES);
        //content://com.telrivik.android.sdm2016.provider2/node_has_neighbours
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_NODE_HAS_NEIGHBOURS, NODE_HAS_NEIGHBOURS);
        //content://com.telrivik.android.sdm2016.provider2/categories
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_CATEGORIES, CATEGORIES);
        matcher.addURI(NavigationContract.AUTHORITY, NavigationContract.PATH_NODE_HAS_CATEGORY, NODE_HAS_CATEGORY);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // createDB runs here, before any query or write can reach mDBHelper. The method returns
        // true even when the copy fails, because createDB catches its own IOException.
        mDBHelper = new NavigationDBHelper(getContext());
        //copy the bundled database on first run
        mDBHelper.createDB();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every matched code, the three joins included, yields a "dir" type; FLOORS, for example,
        // gives vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider2/floors.
        String type;
        //match the uri
        switch(sUriMatcher.match(uri)){
            case NODES:
                type = NavigationContract.NodesEntry.CONTENT_TYPE;
                break;
            case FLOORS:
                type = NavigationContract.FloorsEntry.CONTENT_TYPE;
                break;
            case NEIGHBOURS:
                type = NavigationContract.NeighboursEntry.CONTENT_TYPE;
                break;
            case FLOOR_HAS_NODES:
                type = NavigationContract.FloorHasNodesEntry.CONTENT_TYPE;
                break;
            case NODE_HAS_NEIGHBOURS:
                type = NavigationContract.NodeHasNeighboursEntry.CONTENT_TYPE;
                break;
            case CATEGORIES:
                type = NavigationContract.CategoriesEntry.CONTENT_TYPE;
                break;
            case NODE_HAS_CATEGORY:
                type = NavigationContract.NodeHasCategory.CONTENT_TYPE;
                break;
            default:
                throw new IllegalStateException("Unknown URI: "+uri);
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //projection can be null to select all columns
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Plain paths call db.query on one table; join paths run the prebuilt builder against the
        // same readable database. With a null projection a join returns the columns of both
        // tables.
        Cursor result_cursor;
        switch(sUriMatcher.match(uri)){
            case NODES:
                result_cursor = db.query(NavigationContract.NodesEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FLOORS:
                result_cursor = db.query(NavigationContract.FloorsEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NEIGHBOURS:
                result_cursor = db.query(NavigationContract.NeighboursEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FLOOR_HAS_NODES:
                result_cursor = sFloorHasNodesQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NODE_HAS_NEIGHBOURS:
                result_cursor = sNodeHasNeighboursQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CATEGORIES:
                result_cursor = db.query(NavigationContract.CategoriesEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NODE_HAS_CATEGORY:
                result_cursor = sNodeHasCategoryQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalStateException("Unknown URI: "+uri);
        }

        //assign the cursor an observer
        result_cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // setNotificationUri above ties this cursor to the request uri, so a later insert, update
        // or delete on that same uri makes the cursor's observers fire.
        return result_cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the four table codes are accepted; a join URI throws IllegalStateException before
        // anything is written. If a floor gets row id 4, the result is .../floors/4, while the
        // notification still goes to the request uri rather than the returned one.
        long new_inserted_id;
        Uri return_uri;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch(sUriMatcher.match(uri)){
            case NODES:
                //NavigationContract.NodesEntry.TABLE_NAME is the path part of the uri
                new_inserted_id = insertRow(uri, db, NavigationContract.NodesEntry.TABLE_NAME, contentValues);

                return_uri = NavigationContract.NodesEntry.buildNodesUri(new_inserted_id);
                break;
            case FLOORS:
                //NavigationContract.FloorsEntry.TABLE_NAME is the path part of the uri
                new_inserted_id = insertRow(uri, db, NavigationContract.FloorsEntry.TABLE_NAME, contentValues);

                return_uri = NavigationContract.FloorsEntry.buildFloorsUri(new_inserted_id);
                break;
            case NEIGHBOURS:
                //NavigationContract.NeighboursEntry.TABLE_NAME is the path part of the uri
                new_inserted_id = insertRow(uri, db, NavigationContract.NeighboursEntry.TABLE_NAME, contentValues);

                return_uri = NavigationContract.NeighboursEntry.buildNeighboursUri(new_inserted_id);
                break;
            case CATEGORIES:
                //NavigationContract.CategoriesEntry.TABLE_NAME is the path part of the uri
                new_inserted_id = insertRow(uri, db, NavigationContract.CategoriesEntry.TABLE_NAME, contentValues);

                return_uri = NavigationContract.CategoriesEntry.buildCategoriesUri(new_inserted_id);
                break;
            default:
                throw new IllegalStateException("Unknown URI: "+uri);
        }

        //notify observers that the URI has changed
        getContext().getContentResolver().notifyChange(uri, null);

        return return_uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, and the count returned is the number
        // removed. Observers are notified even when zero rows were deleted.
        int rows_deleted;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch(sUriMatcher.match(uri)){
            //cannot delete a specific row without mentioning where clause
            // in this case it becomes a normal delete statement
            case NODES:
                //NavigationContract.NodesEntry.TABLE_NAME is the path part of the uri
                //if user passes null for the where clause, it will delete all rows and
                //will return the number of affected rows
                rows_deleted = db.delete(NavigationContract.NodesEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case FLOORS:
                //NavigationContract.FloorsEntry.TABLE_NAME is the path part of the uri
                rows_deleted = db.delete(NavigationContract.FloorsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case NEIGHBOURS:
                //NavigationContract.NeighboursEntry.TABLE_NAME is the path part of the uri
                rows_deleted = db.delete(NavigationContract.NeighboursEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case CATEGORIES:
                //NavigationContract.CategoriesEntry.TABLE_NAME is the path part of the uri
                rows_deleted = db.delete(NavigationContract.CategoriesEntry.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: "+uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rows_deleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Only the columns present in contentValues change in the matched rows; a null selection
        // updates every row. The notification is sent whether or not any row changed.
        int rows_updated;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch(sUriMatcher.match(uri)){
            //cannot update a specific row without mentioning where clause
            // in this case it becomes a normal update statement
            case NODES:
                //NavigationContract.NodesEntry.TABLE_NAME is the path part of the uri
                //if user passes null for the where clause, it will update all rows and
                //will return the number of affected rows
                rows_updated = db.update(NavigationContract.NodesEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case FLOORS:
                //NavigationContract.FloorsEntry.TABLE_NAME is the path part of the uri
                rows_updated = db.update(NavigationContract.FloorsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case NEIGHBOURS:
                //NavigationContract.NeighboursEntry.TABLE_NAME is the path part of the uri
                rows_updated = db.update(NavigationContract.NeighboursEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case CATEGORIES:
                //NavigationContract.CategoriesEntry.TABLE_NAME is the path part of the uri
                rows_updated = db.update(NavigationContract.CategoriesEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: "+uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rows_updated;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and this check also rejects 0; either result
     * becomes an SQLException naming the uri. Because the throw happens before insert's
     * notifyChange, a failed insert notifies no one and returns no URI.
     */
    private long insertRow(Uri uri, SQLiteDatabase db, String table_name, ContentValues c_values){
        long returned_inserted_row_id = db.insert(table_name, null, c_values);

        if(returned_inserted_row_id <= 0){
            throw new SQLException("Failed to insert row into "+uri);
        }

        return returned_inserted_row_id;

    }
}
