/*
 * Serves an OffersView. attachView must come before start, which queries every stored offer and
 * gives the view a new adapter over that cursor. stop releases the view, and the click methods
 * need a view attached. Each click method opens its section through showFragment with a title from
 * resources.
 */
package com.telrivik.android.app.offers;

import android.database.Cursor;

import com.telrivik.android.R;
import com.telrivik.android.app.alerts.list.AlertsListFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.products.list.ProductListFragment;
import com.telrivik.android.base.Presenter;
import com.telrivik.android.privider.TelrivikContract;

/**
 * Gives the offers screen its pages (the stored offers) and opens the sections behind its tiles:
 * news are the alerts, courses the schedule.
 */
public class OffersPresenter implements Presenter<OffersView> {

    private OffersView mView;

    @Override
    public void attachView(OffersView view) {
        mView = view;
    }

    @Override
    public void start() {
        // No selection or order, so all offers come in the provider's order; the cursor passes to
        // the adapter, which keeps it.
        Cursor offers = mView.getContext().getContentResolver().query(TelrivikContract.OffersEntry.CONTENT_URI, null, null, null, null);
        mView.setOffersAdapter(new OffersAdapter(mView.getContext(), offers));
    }

    @Override
    public void stop() {
        mView = null;
    }

    public void newsClicked() {
        // Each tap creates a new fragment; news tiles open the alerts list.
        mView.showFragment(new AlertsListFragment(), mView.getContext().getString(R.string.c_alerts));
    }

    public void productsClicked() {
        mView.showFragment(new ProductListFragment(), mView.getContext().getString(R.string.c_products));
    }

    public void coursesClicked() {
        mView.showFragment(new EventPagerFragment(), mView.getContext().getString(R.string.c_schedule));
    }
}
