/*
 * Shows the multi-details screen by inflating its layout when the activity is created, with no
 * further logic.
 */
package com.telrivik.android.app.multi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrivik.android.R;

public class MultiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_details);
    }
}
