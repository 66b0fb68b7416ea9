/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that can be pulled; the loading layouts sit above and below the list, so
 * list positions are the list's own.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The library builds an internal ExpandableListView subclass here; this stub uses the
        // plain widget.
        ExpandableListView listView = new ExpandableListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return ListEdges.isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return ListEdges.isAtBottom(getRefreshableView());
    }
}
