/*
 * Defines the names that the provider and its clients share: one authority, a base content URI,
 * one path per table or join, and a nested class per entry holding that entry's URI and MIME type,
 * plus table and column names for the four tables. The provider's UriMatcher registers these path
 * constants and its getType returns these CONTENT_TYPE strings, so renaming a path or type here
 * changes which URIs resolve and what they report. The three join entries carry only a URI and a
 * type, with no table or column names of their own.
 */
package com.telrivik.android.app.navigation.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class NavigationContract {
    /**
     * Every URI below and every pattern in the provider's matcher is built from this string, so
     * changing it moves all of them at once.
     */
    public static final String AUTHORITY = "com.telrivik.android.sdm2016.provider2";
    //content://com.telrivik.android.sdm2016.provider2
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY);
    //tables as paths
    public static final String PATH_NODES="nodes";
    public static final String PATH_FLOORS="floors";
    public static final String PATH_NEIGHBOURS="neighbours";
    /**
     * These three join paths, like the categories join path below, are not table names; the
     * provider maps each one to a LEFT JOIN of two tables and accepts it only for query.
     */
    public static final String PATH_FLOOR_HAS_NODES="floor_has_nodes";
    public static final String PATH_NODE_HAS_NEIGHBOURS="node_has_neighbours";
    public static final String PATH_CATEGORIES="categories";
    public static final String PATH_NODE_HAS_CATEGORY="node_has_category";

    /**
     * Besides its own key id_node, each nodes row holds floor_id and category_id, the columns that
     * the provider's floor and category joins match on.
     */
    public static final class NodesEntry implements BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NODES).build();

        /**
         * {@link #CONTENT_TYPE} is the mime type returned for queries on
         * {@link #CONTENT_URI}; since these return a collection of rows
         * it is a "dir" type.
         */

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_NODES;

        /**
         * TABLE_NAME is the SQLite table the provider reads and writes for this path; the column
         * constants are the names that clients pass in projections and selections.
         */
        public static final String TABLE_NAME = "nodes";
        public static final String ID_NODE = "id_node";
        public static final String NAME = "node_name";
        public static final String FLOOR_ID = "floor_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String TYPE = "type";
        public static final String DESCRIPTION="description";
        /**
         * Re-declares the _ID inherited from BaseColumns with the same value "_id", so
         * NodesEntry._ID and BaseColumns._ID resolve to the same string.
         */
        public static final String _ID = "_id";

        public static Uri buildNodesUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class FloorsEntry implements  BaseColumns{
        //base_uri + path
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLOORS).build();
        //how to return collection of rows
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_FLOORS;

        public static final String TABLE_NAME = "floors";
        /**
         * id_floor is the column that the floors-to-nodes join compares with NodesEntry.FLOOR_ID.
         */
        public static final String ID_FLOOR = "id_floor";
        public static final String NAME = "floor_name";
        public static final String FILENAME = "filename";
        public static final String _ID = "_id";

        public static Uri buildFloorsUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Each row pairs a node's id_node with one neighbour_id; the same column name id_node also
     * exists in nodes, so in the joined query a selection on it must be written as nodes.id_node
     * or neighbours.id_node.
     */
    public static final class NeighboursEntry implements  BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NEIGHBOURS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_NEIGHBOURS;

        public static final String TABLE_NAME = "neighbours";
        public static final String ID_NODE = "id_node";
        public static final String NEIGHBOUR_ID = "neighbour_id";
        public static final String _ID = "_id";

        public static Uri buildNeighboursUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class CategoriesEntry implements  BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORIES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_CATEGORIES;
        public static final String TABLE_NAME = "categories";
        /**
         * id_category is compared with NodesEntry.CATEGORY_ID in the node-to-category join.
         */
        public static final String ID_CATEGORY = "id_category";
        public static final String NAME = "category_name";
        public static final String _ID = "_id";

        public static Uri buildCategoriesUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class NodeHasCategory implements  BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NODE_HAS_CATEGORY).build();
        /**
         * The join types are built from two table paths rather than from the join path. Here the
         * result is
         * "vnd.android.cursor.dir/com.telrivik.android.sdm2016.provider2/nodes/categories", not
         * ".../node_has_category".
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_NODES+"/"+PATH_CATEGORIES;

    }


    /**
     * Has no table of its own: its URI selects the floors LEFT JOIN nodes query, and its type ends
     * in /floors/nodes rather than /floor_has_nodes.
     */
    public static final class FloorHasNodesEntry implements  BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLOOR_HAS_NODES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_FLOORS+"/"+PATH_NODES;
    }

    /**
     * Its URI selects the nodes LEFT JOIN neighbours query; its type ends in /nodes/neighbours.
     */
    public static final class NodeHasNeighboursEntry implements  BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NODE_HAS_NEIGHBOURS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                +AUTHORITY
                +"/"+PATH_NODES+"/"+PATH_NEIGHBOURS;
    }
}
