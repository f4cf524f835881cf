/*
 * Loads the photos of the album whose id came in the intent from the photos content provider,
 * through a loader, and shows their thumbnails in a grid through the inner cursor adapter. The
 * loader's cursor is handed to the adapter when loading finishes and taken back on reset, so the
 * adapter never holds a cursor the loader has released. A tap passes the album id and the tapped
 * position on to FullScreenActivity.
 */
package com.telrivik.android._v2.modules.gallery.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;

/**
 * Shows the photos of one album as a grid of thumbnails. A tap opens the album full screen at
 * that photo.
 */
public class GalleryActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra keys: the id is read as a long, and the title as a string shown in the toolbar.
     */
    public static final String BUNDLE_ID_ALBUM = "BUNDLE_ID_ALBUM";
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";

    /**
     * Set in onCreate before the loader starts, so onCreateLoader can read it. It is 0 when the
     * extra is missing, which selects rows whose id_album matches "0".
     */
    private long mIdAlbum;
    private PhotoGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(BUNDLE_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // AlbumFragment puts the id as a long.
        mIdAlbum = getIntent().getLongExtra(BUNDLE_ID_ALBUM, 0);

        GridView grid = (GridView) findViewById(R.id.gridView);
        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new PhotoGridAdapter(this);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);

        // Loader id 0 is the only loader here. When the activity is recreated, initLoader
        // reconnects to the existing loader instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * The selection argument is the album id as text, e.g. 7 becomes "7". LIKE without wildcards
     * matches that text as it stands.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same query as FullScreenActivity's, so a grid position is the same pager page.
        return new CursorLoader(this,
                TelrivikContract.PhotosEntry.CONTENT_URI,
                null,
                "id_album LIKE ? ",
                new String[]{String.valueOf(mIdAlbum)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, because the loader owns it and closes it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter must drop it first.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FullScreenActivity reads these with getLongExtra and getIntExtra, so the types matter.
        Intent intent = new Intent(this, FullScreenActivity.class);
        intent.putExtra(FullScreenActivity.EXTRA_ID_ALBUM, mIdAlbum);
        intent.putExtra(FullScreenActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            // Back to the album list this was opened from.
            finish();
            return true;
        }
        // Every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One thumbnail a cell.
     */
    class PhotoGridAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public PhotoGridAdapter(Context ctx) {
            // No cursor yet and auto-requery off (false), so only swapCursor changes what the grid
            // shows.
            super(ctx, null, false);
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = mInflater.inflate(R.layout.griditem_photo, parent, false);
            // The holder caches the cell's ImageView, so bindView does not search the view tree
            // each time.
            if (v != null)
                v.setTag(new Holder(v));
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Holder holder = (Holder) view.getTag();
            // Reads the thumbnail_url column of the row the cursor is on. A recycled cell gets the
            // new row's URL for the same ImageView.
            AssetsLoader.getImageLoader(context).DisplayImage(cursor.getString(cursor.getColumnIndex("thumbnail_url")), holder.photo);
        }

        class Holder {
            ImageView photo;

            public Holder(View v) {
                photo = (ImageView) v.findViewById(R.id.photo);
            }
        }
    }
}
