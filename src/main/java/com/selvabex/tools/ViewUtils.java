package com.selvabex.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.GridView;

public class ViewUtils {

    /**
     * The view's width: its laid-out width, else its measured width, else def.
     */
    public static int getViewWidth(View view, int def) {
        if (view == null) {
            return def;
        }
        int width = view.getWidth();
        // getWidth is 0 until the view is laid out; the measured width may already be set after a
        // measure pass.
        if (width <= 0) {
            width = view.getMeasuredWidth();
        }
        return width > 0 ? width : def;
    }

    /**
     * The view's height: its laid-out height, else its measured height, else def.
     */
    public static int getViewHeight(View view, int def) {
        if (view == null) {
            return def;
        }
        int height = view.getHeight();
        // getHeight is 0 until layout; the measured height is the next best value.
        if (height <= 0) {
            height = view.getMeasuredHeight();
        }
        return height > 0 ? height : def;
    }

    /**
     * The grid's horizontal spacing in pixels.
     */
    public static int getHorizontalSpacing(GridView gridView) {
        if (gridView == null) {
            return 0;
        }
        // This is the spacing asked for, not necessarily what the grid lays out with when it
        // stretches spacing.
        return gridView.getRequestedHorizontalSpacing();
    }

    /**
     * The colour state list of a colour resource (a selector or a plain colour).
     */
    @SuppressWarnings("deprecation")
    public static ColorStateList getColorStateList(Context context, int colorRes) {
        // The theme-aware overload exists from API 23 on, so theme attributes in a selector
        // resolve only there. Older versions use the deprecated call, hence the suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(colorRes, context.getTheme());
        }
        return context.getResources().getColorStateList(colorRes);
    }
}
