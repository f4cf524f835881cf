// Stand-in for ActionBar-PullToRefresh's layout: the Support Library's SwipeRefreshLayout does the
// pulling and shows the indicator; its child (the list) is what is pulled.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the refresh indicator. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
