/*
 * Hosts the community profile screen. It sets up a toolbar with no title as the action bar, with
 * an Up arrow. On first creation it builds the details fragment from the intent's user id and
 * LinkedIn flag. Up goes back to the parent activity.
 */
package com.telrivik.android.app.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class CommunityDetailsActivity extends AppCompatActivity
{
	private Toolbar  toolbar;
	private Drawable mActionBarBg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_details);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		ActionBar action_bar = getSupportActionBar();
		if (action_bar != null)
		{
			action_bar.setDisplayHomeAsUpEnabled(true);
		}

		// Only on first creation: after a configuration change the fragment manager puts back the
		// fragment already in the container, so adding one here would stack a second copy.
		if (savedInstanceState == null)
		{
			// A missing LinkedIn extra defaults to false, which hides the connect button in the
			// fragment.
			CommunityDetailsFragment fragment = CommunityDetailsFragment.newInstance(getIntent().getStringExtra(CommunityDetailsFragment.KEY_USER_ID), getIntent().getBooleanExtra(CommunityDetailsFragment.KEY_LINKEDIN_USER, false));
			getSupportFragmentManager().beginTransaction().add(R.id.communityDetailsFragmentContainer, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean is_handled_event;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Returns to the parent activity in the same task instead of just popping this
				// one.
				NavUtils.navigateUpFromSameTask(this);
				is_handled_event = true;
				break;
			default:
				is_handled_event = super.onOptionsItemSelected(item);
				break;
		}
		return is_handled_event;
	}
}
