/*
 * Contract for a view that shows a ViewPager's position: it receives page changes and can pass
 * them on to another listener.
 */
package com.telrivik.android.utils.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);
    
    public void notifyDataSetChanged();
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
