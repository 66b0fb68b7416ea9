package com.selvabex.ui.base;

import android.app.Activity;
import android.widget.Toast;

import com.lordevex.loading.interf.WcfTask;

/**
 * The fragment twin of WcfActivity: execute runs a task off the UI thread and hands the reply to
 * onSuccess, or calls onError, back on the UI thread.
 */
public abstract class WcfFragment extends BaseFragment {

    /**
     * Replies are delivered even after the fragment has left its activity; getActivity() is null
     * then.
     */
    private final WcfExecutor.Callback callback = new WcfExecutor.Callback() {
        @Override
        public boolean onSuccess(String result, WcfTask task) {
            return WcfFragment.this.onSuccess(result, task);
        }

        @Override
        public void onError(WcfTask task) {
            WcfFragment.this.onError(task);
        }
    };

    /**
     * Call on the UI thread.
     */
    public void execute(WcfTask task) {
        WcfExecutor.execute(task, callback);
    }

    /**
     * @return true when the result holds no data (the task's indicator then shows its empty text)
     */
    public abstract boolean onSuccess(String result, WcfTask task);

    public abstract void onError(WcfTask task);

    /**
     * Does nothing once the fragment has left its activity (a late reply).
     */
    public void toastShow(String text) {
        // Null once the fragment is detached, e.g. when a reply arrives after the screen closed.
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
