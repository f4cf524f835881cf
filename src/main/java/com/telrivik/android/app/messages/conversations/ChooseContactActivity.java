/*
 * Shows the contact picker screen: the toolbar gets a title and an up arrow, then a
 * ChooseContactFragment is placed in the fragment container.
 */
package com.telrivik.android.app.messages.conversations;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.telrivik.android.R;

public class ChooseContactActivity extends AppCompatActivity {

  private Toolbar toolbar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_contact);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.messages_chooseperson));
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Only on a fresh start, because after recreation the fragment manager restores the fragment
    // already added, and adding another would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragmentContainer, new ChooseContactFragment(), TAG_FRAGMENT)
          .commit();
    }
  }


  private final String TAG_FRAGMENT = "TAG_FRAGMENT";


}
