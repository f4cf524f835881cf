package com.telrivik.android.app.products.details;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrivik.android.R;

public class ProductDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sponsor_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.c_products));
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (savedInstanceState == null) {
            String id_prduct = getIntent().getStringExtra(ProductDetailsFragment.KEY_ID_PRODUCT);
            ProductDetailsFragment fragment = ProductDetailsFragment.create(id_prduct);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sponsorDetailsFragmentContainer, fragment)
                    .commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
    }

}
