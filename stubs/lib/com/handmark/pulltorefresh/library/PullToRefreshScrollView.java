/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that can be pulled. The child declared inside it in a layout goes into the
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // the container's own views are added through addViewInternal; anything else (the
        // children inflated from the layout) is the scrolled content
        getRefreshableView().addView(child, params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child this stub reports the end reached; the library reports it not reached.
        if (child == null) {
            return true;
        }
        return scrollView.getScrollY() + scrollView.getHeight() - scrollView.getPaddingBottom()
                - scrollView.getPaddingTop() >= child.getHeight();
    }
}
