/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.selvabex.tieeryuan.R;

/**
 * A ListView that can be pulled. Its header is the list's own first header view, so the rows of
 * the adapter start at list position 1 (plus any headers the screen adds). A layout can keep the
 * header out of the list with ptr:ptrListViewExtrasEnabled="false".
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** Set while the super constructor runs, so it has no initializer. */
    private boolean mHeaderInList;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addHeaderLayout(LoadingLayout header, TypedArray attrs) {
        if (!attrs.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true)) {
            super.addHeaderLayout(header, attrs);
            return;
        }
        // the frame wraps to the header's height, which is 0 until a pull
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        getRefreshableView().addHeaderView(frame, null, false);
        mHeaderInList = true;
    }

    @Override
    protected void onHeaderHeightChanged(int height) {
        ListView list = getRefreshableView();
        // a hidden header is not laid out, so the list may start at position 1; bring the header
        // into view when it opens at the top
        if (mHeaderInList && height > 0 && list.getFirstVisiblePosition() <= 1) {
            list.setSelection(0);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        int hidden = mHeaderInList && getHeaderHeight() == 0 ? 1 : 0;
        return ListEdges.isAtTop(getRefreshableView(), hidden);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return ListEdges.isAtBottom(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
