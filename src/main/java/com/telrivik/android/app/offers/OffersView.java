package com.telrivik.android.app.offers;

import android.support.v4.app.Fragment;

import com.telrivik.android.base.View;

public interface OffersView extends View {
    void showFragment(Fragment fragment, String tag);
    void setOffersAdapter(OffersAdapter adapter);
}
