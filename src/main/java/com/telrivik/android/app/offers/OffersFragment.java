package com.telrivik.android.app.offers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OffersFragment extends Fragment implements OffersView {

    @Bind(R.id.newsCounterTV)
    TextView newsCounterTV;
    @Bind(R.id.newsCounterRL)
    RelativeLayout newsCounterRL;
    @Bind(R.id.coursesCounterTV)
    TextView coursesCounterTV;
    @Bind(R.id.coursesCounterRL)
    RelativeLayout coursesCounterRL;
    @Bind(R.id.productCounterTV)
    TextView productCounterTV;
    @Bind(R.id.productsCounterRL)
    RelativeLayout productsCounterRL;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    private OffersPresenter presenter;
    private AppCompatSpinner spinner;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_offers, container, false);

        ButterKnife.bind(this, view);
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        Tracker mTracker = App.getGaTracker();
        mTracker.setScreenName("Android: Offers");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        presenter = new OffersPresenter();
        presenter.attachView(this);
        presenter.start();
        return view;

    }


    @Override
    public void onResume() {

        super.onResume();

        // Each cursor is only counted, so it is closed right after.
        Cursor unread = getContext().getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI, null, "is_read LIKE ? ", new String[]{"false"}, null);
        int newsCount = unread.getCount();
        unread.close();
        unread = getContext().getContentResolver().query(TelrivikContract.EventsEntry.CONTENT_URI, null, "is_read LIKE ? ", new String[]{"false"}, null);
        int eventsCount = unread.getCount();
        unread.close();
        unread = getContext().getContentResolver().query(TelrivikContract.ProductsEntry.CONTENT_URI, null, "is_read LIKE ? ", new String[]{"false"}, null);
        int productCount = unread.getCount();
        unread.close();

        if (newsCount > 0) {
            newsCounterTV.setText(newsCount + "");
            newsCounterRL.setVisibility(View.VISIBLE);
        }

        if (eventsCount > 0) {
            coursesCounterTV.setText(eventsCount + "");
            coursesCounterRL.setVisibility(View.VISIBLE);
        }

        if (productCount > 0) {
            productCounterTV.setText(productCount + "");
            productsCounterRL.setVisibility(View.VISIBLE);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.c_offers);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void showFragment(Fragment fragment, String title) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
    }


    @Override
    public void setOffersAdapter(OffersAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @OnClick(R.id.news)
    void onNewsClick(){
        presenter.newsClicked();
    }

    @OnClick(R.id.products)
    void onProducts(){
        presenter.productsClicked();
    }

    @OnClick(R.id.courses)
    void onCoursesClicked(){
        presenter.coursesClicked();
    }
}
