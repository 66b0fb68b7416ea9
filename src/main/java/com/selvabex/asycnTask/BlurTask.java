/*
 * Blurs a bitmap off the main thread: doInBackground passes the first argument and the
 * constructor's radius to FastBlur.doBlur, and onPostExecute hands the result to the listener on
 * the main thread if one was given.
 */
package com.selvabex.asycnTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selvabex.tools.FastBlur;

public class BlurTask extends AsyncTask<Bitmap, Object, Bitmap> {
    private OnBlurListener onBlurListener;
    private int radius;

    public BlurTask(OnBlurListener l, int radius) {
        this.onBlurListener = l;
        this.radius = radius;
    }
    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        // Only bitmaps[0] is used; calling execute with no bitmap throws here.
        return FastBlur.doBlur(bitmaps[0], radius, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(onBlurListener != null) {
            onBlurListener.onBlurComplete(bitmap);
        }
    }

    public interface OnBlurListener {
        void onBlurComplete(Bitmap b);
    }
}
