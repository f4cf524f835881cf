package com.telrivik.android.app.products.details;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProductDetailsFragment extends Fragment {

    private static final String KEY_NAMEBAR_TRANSITION = "com.telrivik.android.sdm2016.KEY_NAMEBAR_TRANSITION";

    public static final String KEY_ID_PRODUCT = "KEY_ID_PRODUCT";

    private LinearLayout mDescriptionHeaderLL;

    private LinearLayout mConfactInfoHeaderLL;

    private Cursor mProduct;

    private ViewPager mProductGalleryVP;

    private TextView mProductNameTV;
    private TextView mProductTitleTV;
    private TextView mProductDescriptionTV;
    private TextView mProductWebTV;
    private ImageButton mProductWebIB;
    private LinearLayout mNameContainer;
    private ViewStub mEmptyVS;


    public ProductDetailsFragment() {
    }

    public static ProductDetailsFragment create(String id_product) {
        Bundle args = new Bundle();
        args.putString(KEY_ID_PRODUCT, id_product);
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_product_details, container, false);

        mDescriptionHeaderLL = (LinearLayout) rootView.findViewById(R.id.descriptionHeader);
        mConfactInfoHeaderLL = (LinearLayout) rootView.findViewById(R.id.contactInfoHeader);

        mProductGalleryVP = (ViewPager) rootView.findViewById(R.id.productGalleryVP);

        mProductNameTV = (TextView) rootView.findViewById(R.id.productName);
        mProductTitleTV = (TextView) rootView.findViewById(R.id.productTitle);
        mProductDescriptionTV = (TextView) rootView.findViewById(R.id.conferenceDescription);

        mProductWebTV = (TextView) rootView.findViewById(R.id.productWebsite);

        mProductWebIB = (ImageButton) rootView.findViewById(R.id.productWWW);

        mNameContainer = (LinearLayout) rootView.findViewById(R.id.productNameContainer);

        mEmptyVS = (ViewStub) rootView.findViewById(R.id.empty);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker mTracker = App.getGaTracker();
        mTracker.setScreenName("Android: Product Details");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        String id_product = getArguments().getString(KEY_ID_PRODUCT);
        mProduct = getActivity().getContentResolver().query(TelrivikContract.ProductsEntry.CONTENT_URI, null, "id_product LIKE ?", new String[]{id_product}, null);
        if(mProduct==null || mProduct.getCount() == 0){
            mEmptyVS.setVisibility(View.VISIBLE);
        }else {
        mProduct.moveToFirst();

            if (mProduct!=null && mProduct.getString(mProduct.getColumnIndex("is_read")).equals("false")) {
                ContentValues values = new ContentValues();
                values.put("is_read", "true");
                getActivity().getContentResolver().update(TelrivikContract.ProductsEntry.CONTENT_URI, values, "id_product LIKE ?", new String[]{id_product});
            }


            setBasicInfo();

            setContactInfo();

            setSocialInfo();

            setGallery();

            if (savedInstanceState != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        }
    }

    private void setGallery() {

        String gallery_url = mProduct.getString(mProduct.getColumnIndex("gallery"));
        String gallery_cover_url = mProduct.getString(mProduct.getColumnIndex("image_url"));

        if(gallery_url.length()>0 && !gallery_url.equals("false")){
            ProductGalleryImageAdapter adapter = new ProductGalleryImageAdapter(getActivity(), gallery_url, gallery_cover_url);
            mProductGalleryVP.setAdapter(adapter);
            mProductGalleryVP.setVisibility(View.VISIBLE);
            mProductGalleryVP.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mProductGalleryVP.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }else if(gallery_cover_url.length()>3){
            ProductGalleryImageAdapter adapter = new ProductGalleryImageAdapter(getActivity(), "", gallery_cover_url);
            mProductGalleryVP.setAdapter(adapter);
            mProductGalleryVP.setVisibility(View.VISIBLE);
            mProductGalleryVP.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mProductGalleryVP.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

            outState.putInt(KEY_NAMEBAR_TRANSITION, mNameContainer.getTop());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProduct != null)
            mProduct.close();
    }


    private void setSocialInfo() {
        int icColor = getActivity().getResources().getColor(R.color.c_icons_color);

        int r = (0xff0000 & icColor) / 65535;
        int g = (0xff00 & icColor) / 255;
        int b = icColor & 0xff;

        // Replaces the drawable's color with the icon color, keeping its alpha
        float[] colorMatrix = new float[]{
                        0, 0, 0, 0, r,
                        0, 0, 0, 0, g,
                        0, 0, 0, 0, b,
                        0, 0, 0, 1, 0
                };
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        mProductWebIB.setVisibility(mProduct.getString(mProduct.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);
        Drawable background = mProductWebIB.getBackground();
        background.setColorFilter(colorFilter);
        mProductWebIB.setBackgroundDrawable(background);
        mProductWebIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = mProduct.getString(mProduct.getColumnIndex("website"));
                // An address stored without a scheme, e.g. "www.example.com", gets http://, which
                // a browser handles.
                if (Uri.parse(url).getScheme() == null) {
                    url = "http://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    private void setBasicInfo() {
        mProductNameTV.setText(mProduct.getString(mProduct.getColumnIndex("name")));

        String title = mProduct.getString(mProduct.getColumnIndex("title"));

        if (title.isEmpty()) {
            mProductTitleTV.setVisibility(View.GONE);
        } else {
            mProductTitleTV.setVisibility(View.VISIBLE);
            mProductTitleTV.setText(title);
        }
        mProductDescriptionTV.setText(mProduct.getString(mProduct.getColumnIndex("description")));
        mProductDescriptionTV.setVisibility(mProduct.getString(mProduct.getColumnIndex("description")).isEmpty() ? View.GONE : View.VISIBLE);
        mDescriptionHeaderLL.setVisibility(mProductDescriptionTV.getVisibility());
    }

    private void setContactInfo() {


        mProductWebTV.setText(Html.fromHtml(getString(R.string.c_details_web_prefix, mProduct.getString(mProduct.getColumnIndex("website")))));
        mProductWebTV.setVisibility(mProduct.getString(mProduct.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);

        if(mProductWebTV.getVisibility() == View.GONE ){
            mConfactInfoHeaderLL.setVisibility(View.GONE);
        }
    }







}
