package com.telrivik.android.app.locations.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class LocationDetailsActivity extends AppCompatActivity implements LocationDetailsFragment.ActionBarUpdater {

    private Toolbar toolbar;
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        // On recreation the fragment manager restores the fragment itself. Adding it again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            LocationDetailsFragment f = LocationDetailsFragment.create(
                    getIntent().getIntExtra(LocationDetailsFragment.KEY_ID_LOCATION, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.locationDetailsFragmentContainer, f).commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar lies over the photo. Its background starts opaque; in portrait the
        // fragment's scroll handler makes it clear until the header is pinned.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_primary));
        toolbar.setBackgroundDrawable(mActionBarBg);
        setSupportActionBar(toolbar);
        // Blank title, because the fragment shows the location name itself.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The alpha ranges from 0 (transparent) to 255 (opaque).
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }

    @Override
    public void onShoudlSetTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onShouldUpdateBg(int from, int to) {
        setActionBarBgAlpha(to);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back to the list this screen was opened from.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
