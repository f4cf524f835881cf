/*
 * Shows one album's photos in a swipeable pager that is filled from a cursor loader. onCreate
 * reads the album id and start page from the intent, lets saved state override the page, then
 * starts loader 0. onCreateLoader queries the photos provider for that album. onLoadFinished wraps
 * the cursor in a fragment pager adapter, moves to the kept page and sets the action bar title
 * from the 1-based page number and the row count. mPosition is the shared state: page selection
 * writes it, onSaveInstanceState saves it, and onCreate and each load read it back.
 */
package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

/**
 * Shows the photos of one album in a swipeable full-screen pager.
 */
public class FullScreenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent keys for the album id and start page; EXTRA_POSITION is also the key under which the
     * current page is saved in instance state.
     */
    public static final String EXTRA_ID_ALBUM = "EXTRA_ID_ALBUM";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    /**
     * Stays 0 when the intent carries no album id, so the query then asks for album "0".
     */
    private long mIdAlbum;
    /**
     * 0-based index of the page to show or last shown.
     */
    private int mPosition;
    private ViewPager mPager;

    /**
     * Null until the first load finishes; onPageSelected reads its count, and pages can only be
     * selected once an adapter exists.
     */
    private PhotoPagerAdapter mAdapter;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_actionbar)));

        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept, so a new load or a recreation stays on this page.
                mPosition = position;
                // The title shows position + 1 because pages are 0-based; for example, page 2 of
                // 12 comes from position 1 and a count of 12.
                getSupportActionBar().setTitle(getString(R.string.fullscreen_count, position + 1, mAdapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mIdAlbum = getIntent().getLongExtra(FullScreenActivity.EXTRA_ID_ALBUM, 0);
        mPosition = getIntent().getIntExtra(FullScreenActivity.EXTRA_POSITION, 0);
        // A saved page wins over the intent's start page, so rotation keeps the photo being
        // viewed.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(FullScreenActivity.EXTRA_POSITION);
        }

        // Loader id 0; after recreation the loader manager reuses the existing loader and can
        // deliver its cursor again without a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection returns every column, which the adapter needs for image_url and _id. The
        // album id is passed as text with no wildcards, so id 42 selects rows whose id_album
        // matches "42".
        return new CursorLoader(this,
                TelrivikContract.PhotosEntry.CONTENT_URI,
                null,
                "id_album LIKE ? ",
                new String[]{String.valueOf(mIdAlbum)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished load builds a new adapter around the new cursor; the loader owns the
        // cursor.
        mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), data);
        mPager.setAdapter(mAdapter);
        // Page index (from the intent, or the page last selected) is 0-based. It can only be
        // applied once an adapter is set, since before that the pager has no pages.
        mPager.setCurrentItem(mPosition);
        // For example, with mPosition 0 and 12 rows the title is built from 1 and 12.
        getSupportActionBar().setTitle(getString(R.string.fullscreen_count, mPosition + 1, data.getCount()));

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FullScreenActivity.EXTRA_POSITION, mPosition);
    }


    /**
     * Maps each pager position to the cursor row at that position.
     */
    public class PhotoPagerAdapter extends FragmentPagerAdapter {

        private Cursor mData;

        public PhotoPagerAdapter(FragmentManager fm, Cursor data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            // The cursor's position is shared by getItem and getItemId, so each call moves it
            // before reading.
            mData.moveToPosition(position);
            return FullScreenFragment.create(mData.getString(mData.getColumnIndex("image_url")));
        }

        /**
         * The row's _id names the page's fragment, so a new cursor with rows added, removed or
         * moved does not reuse another photo's page.
         */
        @Override
        public long getItemId(int position) {
            mData.moveToPosition(position);
            return mData.getLong(mData.getColumnIndex("_id"));
        }

        @Override
        public int getCount() {
            // Zero rows give an empty pager.
            return mData.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is built from mPosition, not from the position argument, and the
            // superclass's default title is returned.
            getSupportActionBar().setTitle(getString(R.string.fullscreen_count, mPosition + 1, mData.getCount()));
            return super.getPageTitle(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity, not simply back.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                // Items other than Up are passed to the superclass, whose result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
