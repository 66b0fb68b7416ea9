/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only. Edge tests shared by the list variants.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/** Whether a list shows its first row's top or its last row's bottom. */
final class ListEdges {

    private ListEdges() {
    }

    static boolean isAtTop(AbsListView list) {
        return isAtTop(list, 0);
    }

    /**
     * @param hiddenLeading how many leading positions have no height (a list does not lay them
     *            out, so the first visible position may be past them while showing the top)
     */
    static boolean isAtTop(AbsListView list, int hiddenLeading) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > hiddenLeading) {
            return false;
        }
        View first = list.getChildAt(0);
        // The library compares the first row's top with the list's own top, not its top padding.
        return first.getTop() >= list.getPaddingTop();
    }

    static boolean isAtBottom(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        int lastPosition = list.getCount() - 1;
        if (list.getLastVisiblePosition() < lastPosition) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
