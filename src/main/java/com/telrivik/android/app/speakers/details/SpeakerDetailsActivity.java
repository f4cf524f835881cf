/*
 * Hosts the speaker details fragment under a toolbar used as the action bar, titled with the
 * speakers string. The speaker id comes from the KEY_ID_SPEAKER intent extra and falls back to 0
 * when the extra is absent. setActionBarBgAlpha changes the alpha of a colour drawable created in
 * onCreate, so it must only be called after onCreate has run.
 */
package com.telrivik.android.app.speakers.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class SpeakerDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.c_speakers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mActionBarBg = new ColorDrawable(
                getResources().getColor(R.color.c_event_default));

        // On recreation the fragment manager restores the fragment itself. Adding it only on a
        // fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            SpeakerDetailsFragment fragment = SpeakerDetailsFragment
                    .newInstance(getIntent().getLongExtra("KEY_ID_SPEAKER", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.speakerDetailsFragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarBgAlpha(int alpha) {
        // Drawable alpha runs from 0, fully transparent, to 255, fully opaque.
        mActionBarBg.setAlpha(alpha);
    }
}
