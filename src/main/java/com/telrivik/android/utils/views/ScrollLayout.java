/*
 * Passes each scroll change of the ScrollView on to a single listener, with the view and its new
 * and old horizontal and vertical offsets. Setting a listener replaces the previous one, and with
 * none set (or null) scrolls go unreported.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener, e.g. for parallax headers.
 */
public class ScrollLayout extends ScrollView {

    public interface OnScrollChangedListener {
        void onScroll(ScrollView view, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView handles the change first, so the listener runs after the view's own
        // update.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(this, l, t, oldl, oldt);
        }
    }
}
