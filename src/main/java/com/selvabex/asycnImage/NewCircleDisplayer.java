/*
 * Shows loaded bitmaps as circles: the view is set to CENTER_CROP and given a CircleImageDrawable
 * wrapping the bitmap, and the bitmap itself is returned to the loader unchanged.
 */
package com.selvabex.asycnImage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.selvabex.ui.drawable.CircleImageDrawable;

public class NewCircleDisplayer implements BitmapDisplayer {


    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        CircleImageDrawable circleDrawable = new CircleImageDrawable(bitmap);
        imageView.setImageDrawable(circleDrawable);
        return bitmap;
    }
}
