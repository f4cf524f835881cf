/*
 * Shows a text asset whose file name and title come from the launching intent's extras, reading
 * the whole file into the text view once, in onCreate.
 */
package com.telrivik.android.app.policy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.telrivik.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows a text file from the assets (BUNDLE_TEXT_FILENAME) under a title (BUNDLE_TEXT_TITLE).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    public static final String BUNDLE_TEXT_TITLE = "BUNDLE_TEXT_TITLE";
    public static final String BUNDLE_TEXT_FILENAME = "BUNDLE_TEXT_FILENAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing title extra gives a null title, which the toolbar shows as empty.
        toolbar.setTitle(getIntent().getStringExtra(BUNDLE_TEXT_TITLE));
        setSupportActionBar(toolbar);

        try {
            // A missing or unknown file name makes open throw IOException, which the catch below
            // only logs, so the screen keeps its toolbar and an empty text view.
            InputStream in = getAssets().open(getIntent().getStringExtra(BUNDLE_TEXT_FILENAME));
            ((TextView) findViewById(R.id.privacyPolicyText))
                    .setText(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as a single token.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
