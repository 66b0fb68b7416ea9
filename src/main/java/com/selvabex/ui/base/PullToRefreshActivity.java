package com.selvabex.ui.base;

import android.os.Bundle;

import com.selvabex.ui.exafunction.PullToRefreshFunction;

/**
 * A WcfActivity with a pull-to-refresh view whose "last updated" label is kept per screen.
 */
public abstract class PullToRefreshActivity extends WcfActivity {

    private PullToRefreshFunction pullToRefreshFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the module is already in the list when BaseActivity
        // forwards onCreate.
        pullToRefreshFunction = new PullToRefreshFunction();
        addFunction(pullToRefreshFunction);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The subclass has found its refresh view by now (in onCreate); the module shows the
        // stored time when it receives onStart.
        pullToRefreshFunction.setPullToRefreshInfo(getPullToRefreshInfo());
        super.onStart();
    }

    /**
     * Stores the current time as this screen's last refresh and shows it on the refresh view.
     */
    public void updateRefreshTime() {
        // Info is fetched again each time, so it reflects what the subclass currently returns.
        pullToRefreshFunction.setPullToRefreshInfo(getPullToRefreshInfo());
        pullToRefreshFunction.updateRefreshTime();
    }

    /**
     * Returning null, or info missing a key or a view, makes the module do nothing.
     */
    protected abstract PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo();
}
