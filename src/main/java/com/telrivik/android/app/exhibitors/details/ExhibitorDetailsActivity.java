/*
 * Hosts the exhibitor detail screen. It reads the exhibitor id from the launching Intent, places a
 * detail fragment in the container and sets up the toolbar as the action bar with an up arrow. The
 * fragment calls setActionBarBgAlpha while the user scrolls.
 */
package com.telrivik.android.app.exhibitors.details;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class ExhibitorDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);

        // The fragment is added only on first creation; after a restore the fragment manager
        // re-adds the existing one, so adding again would stack a second copy.
        if(savedInstanceState == null) {
            final ExhibitorDetailsFragment f = ExhibitorDetailsFragment.create(
                    getIntent().getStringExtra(ExhibitorDetailsFragment.KEY_ID_EXHIBITORS));

            getSupportFragmentManager().beginTransaction().add(R.id.sponsorDetailsFragmentContainer,f).commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared so the toolbar shows only the up arrow.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setActionBarBgAlpha(int alpha){
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this one, and returning true marks
                // the item as handled.
                NavUtils.navigateUpFromSameTask(ExhibitorDetailsActivity.this);
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
        }
        return result;
    }
}
