package com.selvabex.ui.base;

import com.lordevex.loading.interf.WcfTask;

/**
 * An activity that talks to the WCF service: execute runs a task off the UI thread and hands the
 * reply to onSuccess, or calls onError, back on the UI thread.
 */
public abstract class WcfActivity extends BaseActivity {

    /**
     * Replies reach this activity even if it was destroyed while the task ran; onSuccess and
     * onError must cope with that.
     */
    private final WcfExecutor.Callback callback = new WcfExecutor.Callback() {
        @Override
        public boolean onSuccess(String result, WcfTask task) {
            return WcfActivity.this.onSuccess(result, task);
        }

        @Override
        public void onError(WcfTask task) {
            WcfActivity.this.onError(task);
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

    /**
     * The call threw or answered "wcf_error".
     */
    public abstract void onError(WcfTask task);
}
