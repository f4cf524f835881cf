/*
 * Activity that only inflates the activity_dummydetails layout; it holds no state and loads no
 * data.
 */
package com.telrivik.android.app.test;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

public class TestDetailsActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummydetails);
    }

}
