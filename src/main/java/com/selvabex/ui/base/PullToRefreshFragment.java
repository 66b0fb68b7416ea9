package com.selvabex.ui.base;

import com.selvabex.ui.exafunction.PullToRefreshFunction;

/**
 * A WcfFragment with a pull-to-refresh view whose "last updated" label is kept per screen.
 */
public abstract class PullToRefreshFragment extends WcfFragment {

    private PullToRefreshFunction pullToRefreshFunction;

    /**
     * Created and added on first use, which is the first onStart or updateRefreshTime; the module
     * misses the earlier callbacks, which it does not use.
     */
    private PullToRefreshFunction getPullToRefreshFunction() {
        if (pullToRefreshFunction == null) {
            pullToRefreshFunction = new PullToRefreshFunction();
            addFunction(pullToRefreshFunction);
        }
        return pullToRefreshFunction;
    }

    @Override
    public void onStart() {
        // The view (and so the refresh view) exists by now; the module shows the stored time
        // when it receives onStart.
        getPullToRefreshFunction().setPullToRefreshInfo(getPullToRefreshInfo());
        // super.onStart runs after so the module is registered and has its info before
        // BaseFragment forwards onStart to it.
        super.onStart();
    }

    /**
     * Stores the current time as this screen's last refresh and shows it on the refresh view.
     */
    public void updateRefreshTime() {
        PullToRefreshFunction function = getPullToRefreshFunction();
        function.setPullToRefreshInfo(getPullToRefreshInfo());
        function.updateRefreshTime();
    }

    protected abstract PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo();
}
