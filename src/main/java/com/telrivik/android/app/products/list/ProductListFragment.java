/*
 * Shows stored products in a grid and keeps the local products table in step with the server.
 * onActivityCreated fills the grid from the content provider. It fetches from the server always
 * when the fragment's tag is TAG_NOTIFICATION, and otherwise only when no rows are stored. Each
 * fetched product is upserted by id_product, and then setAdapter runs again. Once an adapter
 * exists, loader 0 watches the same content URI and swaps fresh cursors into it. Tapping an item
 * opens the details screen with that row's product id.
 */
package com.telrivik.android.app.products.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.products.Model;
import com.telrivik.android.app.products.details.ProductDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private ProductListCursorAdapter mAdapter;
    private GridView mListView;
    /**
     * Both are ViewStubs: the first setVisibility(VISIBLE) inflates their layout.
     */
    private ViewStub mEmptyView, mProgressBar;
    private AppCompatSpinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container,
                false);
        setHasOptionsMenu(false);
        createView(view);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                R.string.c_products);

        return view;
    }

    private void createView(View v) {
        spinner = (AppCompatSpinner) getActivity().findViewById(
                R.id.spinner_toolbar);
        mListView = (GridView) v.findViewById(R.id.productList);
        mEmptyView = (ViewStub) v.findViewById(R.id.empty);
        mProgressBar = (ViewStub) v.findViewById(R.id.emptyProgress);
        // Progress shows at once and is hidden by whichever comes first: a non-empty setAdapter, a
        // fetch result or a fetch failure.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(getActivity(),
                        ProductDetailsActivity.class);
                // getItem positions the adapter's cursor on the tapped row before id_product is
                // read from it.
                Cursor c = mAdapter.getItem(position);
                intent.putExtra("KEY_ID_PRODUCT",
                        c.getString(c
                                .getColumnIndex("id_product")));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner belongs to the activity's toolbar, so createView must have looked it up
        // before this line runs.
        spinner.setVisibility(View.INVISIBLE);
        Tracker mTracker = App.getGaTracker();
        mTracker.setScreenName("Android: Products List");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        if (getTag() != null && getTag().equals("TAG_NOTIFICATION")) {
            // In the notification case, setAdapter still runs first so that stored products show
            // while the fetch is in progress.
            setAdapter();
            getProductsData();
        } else {
            if (!setAdapter()) {
                getProductsData();
            }
        }
    }

    /**
     * Returns true only when the provider has at least one product row. It then builds a new
     * adapter on that cursor, hides progress and starts loader 0. If loader 0 already exists,
     * initLoader reuses it, so a second call after a fetch does not restart it.
     */
    private boolean setAdapter() {
        Cursor c = getActivity().getContentResolver().query(
                TelrivikContract.ProductsEntry.CONTENT_URI, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            mAdapter = new ProductListCursorAdapter(getActivity(), c);
            mListView.setAdapter(mAdapter);
            mProgressBar.setVisibility(View.GONE);
            getLoaderManager().initLoader(0, null, this);
            return true;
        }
        return false;
    }

    private void getProductsData() {
        Model model = new Model(getActivity());

        OnDataReceivedListener<String> onProductsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String result) {
                // Progress is hidden before parsing so that it does not stay up when the JSON is
                // bad.
                mProgressBar.setVisibility(View.GONE);
                try {
                    // The response must be a JSON array of product objects. On a JSONException the
                    // stack trace is printed, products stored before the bad entry stay, and the
                    // empty view is not shown.
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++) {
                        addProduct(arr.getJSONObject(i));
                    }
                    // Querying again after the upserts lets a first fetch create the adapter. If
                    // the table is still empty, the empty view is shown instead.
                    if (!setAdapter()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OnDataFailureListener onProductsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // Any failure hides progress and shows the empty view, whether or not rows are
                // already in the grid.
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        };

        model.getProducts(onProductsReceived, onProductsFailed);
    }

    /**
     * Upserts one product. A null name, title, description or website becomes an empty string.
     * image_url and gallery become empty when null or the string false, and the adapter reads an
     * empty image_url as "no logo". gallery is stored as the JSON text of its array.
     */
    private void addProduct(JSONObject product) throws JSONException {

        ContentValues values = new ContentValues();

        values.put("id_product",
                product.getLong("id_product"));
        values.put("name",
                (product.isNull("name") ? ""
                        : product.getString("name")));
        values.put("title",
                (product.isNull("title") ? ""
                        : product.getString("title")));
        values.put("description",
                (product.isNull("description") ? ""
                        : product.getString("description")));
        values.put("website",
                (product.isNull("website") ? "" : product
                        .getString("website")));
        values.put(
                "image_url",
                (product.isNull("image_url") || product
                        .getString("image_url").equals("false")) ? ""
                        : product.getString("image_url"));

        values.put(
                "gallery",
                (product.isNull(("gallery")) || product
                        .getString(("gallery")).equals("false")) ? ""
                        : product.getJSONArray("gallery")
                                .toString());

        // Rows found by the update get is_read true. Only rows created by the insert below get
        // false, so false marks a product stored for the first time until a later fetch updates
        // it.
        values.put("is_read", "true");

        // Width and height are written only when image_original_size is present; otherwise an
        // update leaves the stored sizes unchanged.
        if (!product.isNull("image_original_size")) {
            JSONObject imageSize = product
                    .getJSONObject("image_original_size");
            if (imageSize != null) {
                values.put("image_width",
                        imageSize.getInt("width"));
                values.put("image_height",
                        imageSize.getInt("height"));
            }
        }

        // The update runs first, and its row count decides whether an insert follows. For id 42
        // the selection is id_product LIKE '42'.
        int mRowsUpdated = getActivity().getContentResolver().update(
                TelrivikContract.ProductsEntry.CONTENT_URI, values,
                "id_product LIKE ? ",
                new String[] { String
                        .valueOf(product.getLong("id_product")) });

        if (mRowsUpdated == 0) {
            values.put("is_read", "false");
        }

        if (mRowsUpdated == 0) {
            getActivity().getContentResolver().insert(
                    TelrivikContract.ProductsEntry.CONTENT_URI, values);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the same URI as setAdapter, with no projection, selection or sort order.
        return new CursorLoader(getActivity(), TelrivikContract.ProductsEntry.CONTENT_URI, null,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mEmptyView.setVisibility(View.GONE);
        // changeCursor closes the previous cursor, including the one setAdapter opened. mAdapter
        // is already set because the loader only starts inside setAdapter.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
