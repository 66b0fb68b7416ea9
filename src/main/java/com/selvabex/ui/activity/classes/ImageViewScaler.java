/*
 * Sets the drawable's image matrix so its height becomes the class_moments_height dimension plus
 * diff and its width is stretched about the view's horizontal center. Returns early when there is
 * no view or drawable.
 */
package com.selvabex.ui.activity.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selvabex.tieeryuan.R;
import com.selvabex.tools.ViewUtils;

public class ImageViewScaler {

    /**
     * 用矩阵缩放 imageView 中的图片
     *
     * @param imageView 所缩放的图片
     * @param diff      在默认高度上增加的高度
     */
    public static void setScaleValueY(Context context, ImageView imageView,
                                      int diff) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix mBaseMatrix = new Matrix();

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        int width = ViewUtils.getViewWidth(imageView, 0);
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.class_moments_height);

        float px = width / 2.0f;
        float py = 0;

        float scaleX, scaleY;

        scaleX = width / (float) intrinsicWidth;
        // Example: a 100×50 drawable in a 200-wide view, with height 100 and diff 0, gives scaleX
        // 2 and scaleY 2.
        scaleY = (float) (height + diff) / intrinsicHeight;

        // Continuing the example, preScale maps the drawable to 200×100; postScale then widens it
        // by scaleY about x = 100, spanning -100 to 300 so the sides are cropped.
        mBaseMatrix.preScale(scaleX, scaleY, 0, py);
        mBaseMatrix.postScale(scaleY, 1, px, 0);

        imageView.setImageMatrix(mBaseMatrix);

    }
}
