/*
 * Shows the conference's about screen under a colored toolbar with Up navigation, and lets
 * setActionBarBgAlpha fade that toolbar's background.
 */
package com.telrivik.android.app.about;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class AboutActivity extends AppCompatActivity {
	
	/**
	 * Kept as a field so that later alpha changes act on the drawable the toolbar shows.
	 */
	private Drawable mActionBarBg;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_details);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.c_about));
		mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_actionbar));
		toolbar.setBackgroundDrawable(mActionBarBg);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if(savedInstanceState == null){
			getSupportFragmentManager().beginTransaction().add(R.id.aboutDetailsFragmentContainer, new AboutConferenceFragment()).commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Drawable alpha runs from 0 (transparent) to 255 (opaque); mActionBarBg is null until
	 * onCreate has run.
	 */
	public void setActionBarBgAlpha(int alpha){
		mActionBarBg.setAlpha(alpha);
	}
}
