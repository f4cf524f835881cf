// Stand-in for ActionBar-PullToRefresh's setup builder: connects a listener to a PullToRefreshLayout
// (a SwipeRefreshLayout).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    private OnRefreshListener listener;

    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    /** SwipeRefreshLayout pulls with its child, so there is nothing to choose. */
    public ActionBarPullToRefresh allChildrenArePullable() {
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    public void setup(final PullToRefreshLayout layout) {
        final OnRefreshListener l = listener;
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (l != null)
                    l.onRefreshStarted(layout);
            }
        });
    }
}
