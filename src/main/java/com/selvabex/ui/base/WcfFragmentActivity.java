/*
 * Gives FragmentActivity screens the same task execution as WcfActivity, through WcfExecutor, plus
 * toast and click-listener helpers. It extends FragmentActivity rather than BaseActivity, so it
 * has no lifecycle module list.
 */
package com.selvabex.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lordevex.loading.interf.WcfTask;

/**
 * The FragmentActivity twin of WcfActivity, for screens that host fragments.
 */
public abstract class WcfFragmentActivity extends FragmentActivity {

    /**
     * Adapter handed to WcfExecutor; it passes both outcomes to this activity's abstract methods
     * on the UI thread.
     */
    private final WcfExecutor.Callback callback = new WcfExecutor.Callback() {
        @Override
        public boolean onSuccess(String result, WcfTask task) {
            return WcfFragmentActivity.this.onSuccess(result, task);
        }

        @Override
        public void onError(WcfTask task) {
            WcfFragmentActivity.this.onError(task);
        }
    };

    public void execute(WcfTask task) {
        WcfExecutor.execute(task, callback);
    }

    /**
     * @return true when the result holds no data (the task's indicator then shows its empty text)
     */
    public abstract boolean onSuccess(String result, WcfTask task);

    public abstract void onError(WcfTask task);

    public void toastShow(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ids not found in the current layout are skipped, so call this after setContentView.
     */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
