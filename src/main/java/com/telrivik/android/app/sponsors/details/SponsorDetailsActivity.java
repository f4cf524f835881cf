/*
 * Hosts the sponsor details fragment under a toolbar with an up arrow, passing on the sponsor id
 * from the intent. Up leads back to the parent activity.
 */
package com.telrivik.android.app.sponsors.details;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class SponsorDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The id is read from the intent under the fragment's own key, so callers must put it
            // under SponsorDetailsFragment.KEY_ID_SPONSOR.
            final SponsorDetailsFragment f = SponsorDetailsFragment.create(
                    getIntent().getStringExtra(SponsorDetailsFragment.KEY_ID_SPONSOR));

            getSupportFragmentManager().beginTransaction().add(R.id.sponsorDetailsFragmentContainer, f).commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after this call, so the two calls below
        // depend on this order.
        setSupportActionBar(toolbar);
        // Blank title, because the fragment shows the sponsor name itself.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // NavUtils finds the parent activity from the manifest, so this relies on one
                // being declared there.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
