package com.telrivik.android.app.locations.fullscreen;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenFragment;
import com.telrivik.android.privider.TelrivikContract;

/**
 * Shows the floor plans of one place in a swipeable full-screen pager, titled with the name of
 * the plan on screen.
 */
public class LocationFullScreenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_ID_PLACE = "ID_PLACE";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_POSITION = "POSITION";

    private long mIdPlace;
    private int mPosition;
    private ViewPager mPager;

    private FloorPlanPagerAdapter mAdapter;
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
        // The tapped plan's name, shown until the pager is loaded.
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept, so a new load or a recreation stays on this plan.
                mPosition = position;
                getSupportActionBar().setTitle(mAdapter.getPageTitle(position));
            }
        });

        mIdPlace = getIntent().getLongExtra(EXTRA_ID_PLACE, 0);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
        }

        // onCreateLoader builds its query from mIdPlace, so this runs after the extras are read.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same query as LocationDetailsFragment's list, so POSITION points at the same row.
        return new CursorLoader(this,
                TelrivikContract.FloorPlansEntry.CONTENT_URI,
                null,
                "id_place LIKE ? ",
                new String[]{String.valueOf(mIdPlace)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter = new FloorPlanPagerAdapter(getSupportFragmentManager(), data);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition);
        if (mPosition < data.getCount()) {
            getSupportActionBar().setTitle(mAdapter.getPageTitle(mPosition));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POSITION, mPosition);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Reads rows straight from the loader's cursor, one floor plan image a page.
     */
    public class FloorPlanPagerAdapter extends FragmentPagerAdapter {

        private Cursor mData;

        public FloorPlanPagerAdapter(FragmentManager fm, Cursor data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            mData.moveToPosition(position);
            return FullScreenFragment.create(mData.getString(mData.getColumnIndex("image_url")));
        }

        @Override
        public int getCount() {
            return mData.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            mData.moveToPosition(position);
            return mData.getString(mData.getColumnIndex("name"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back to the location this was opened from: rebuilding the parent would lose its id.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
