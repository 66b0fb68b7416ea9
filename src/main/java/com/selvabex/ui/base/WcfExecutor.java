/*
 * Runs each WcfTask's call() on a shared cached pool of daemon threads and posts the outcome back
 * to the main looper. The calling thread shows the task's dialog and starts its indicator before
 * the work is queued. After the call, deliver chooses between the screen's onError and onSuccess
 * and moves the indicator to fail, empty or value. The dialog is dismissed in every case. A thrown
 * exception, a null result and the WCF_ERROR string all count as failure.
 */
package com.selvabex.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.Indicator;
import com.lordevex.loading.interf.WcfTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a WcfTask for WcfActivity, WcfFragmentActivity and WcfFragment: call() on a worker thread,
 * the dialog and the indicator before it, and the result delivered on the UI thread.
 */
final class WcfExecutor {

    /** The failure sentinel a task may return instead of throwing (see CompoundTask). */
    static final String WCF_ERROR = "wcf_error";

    private static final String TAG = WcfExecutor.class.getSimpleName();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent tasks do not
     * wait behind one another. The threads are daemon threads and are numbered in their names.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wcf-task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The screen side of a task: where results go. */
    interface Callback {
        boolean onSuccess(String result, WcfTask task);

        void onError(WcfTask task);
    }

    private WcfExecutor() {
    }

    /**
     * Must be called on the UI thread.
     */
    static void execute(final WcfTask task, final Callback callback) {
        final Dialog dialog = task.getDialog();
        final Indicator indicator = task.getIndicator();
        if (dialog != null) {
            dialog.show();
        }
        if (indicator != null) {
            indicator.loading();
        }
        // A Handler on the main looper, so delivery reaches the UI thread whichever worker thread
        // finishes the call.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    // Any Exception from the call is kept and reported as a failure instead of
                    // escaping on the pool thread.
                    result = task.call();
                } catch (Exception e) {
                    error = e;
                }
                final String res = result;
                final Exception err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(task, res, err, dialog, indicator, callback);
                    }
                });
            }
        });
    }

    private static void deliver(WcfTask task, String result, Exception error, Dialog dialog,
                                Indicator indicator, Callback callback) {
        try {
            // Example: a call that returns "wcf_error" logs the second message, then calls
            // indicator.fail and onError. A call that returns "[]" while onSuccess answers true
            // stores the result, then shows emptyResult.
            if (error != null || result == null || WCF_ERROR.equals(result)) {
                if (error != null) {
                    Log.e(TAG, "task failed: " + task, error);
                } else {
                    Log.e(TAG, "task failed: " + task + " -> " + result);
                }
                if (indicator != null) {
                    indicator.fail();
                }
                callback.onError(task);
            } else {
                // The result is stored on the task before onSuccess, so the callback can read it
                // back from the task.
                task.setResult(result);
                boolean empty = callback.onSuccess(result, task);
                if (indicator != null) {
                    if (empty) {
                        indicator.emptyResult();
                    } else {
                        indicator.valueResult();
                    }
                }
            }
        } finally {
            // In finally, so the dialog is dismissed even when onSuccess or onError throws; the
            // exception still propagates on the UI thread.
            dismiss(dialog);
        }
    }

    private static void dismiss(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window the dialog belonged to is already gone (the screen was destroyed).
            Log.w(TAG, "dialog dismiss failed: " + e);
        }
    }
}
