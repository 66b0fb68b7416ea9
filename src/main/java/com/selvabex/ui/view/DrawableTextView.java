/*
 * Extends TextView so each of the four compound drawables can be given its own pixel size.
 * Drawables and sizes come from XML in initAttrs, or later from setDrawableLeft and
 * setDrawableTop; either way applyDrawables sets each drawable's bounds and passes all four to the
 * TextView.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;

/**
 * TextView whose compound drawables can be given a size (tWidth/tHeight for the top drawable,
 * bWidth/bHeight bottom, lWidth/lHeight left, rWidth/rHeight right). An unset size uses the
 * drawable's own size.
 */
public class DrawableTextView extends TextView {

    /**
     * Indexes into drawables, widths and heights; this order differs from the left, top, right,
     * bottom order of getCompoundDrawables and setCompoundDrawables, so the sides are mapped by
     * name.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private Drawable[] drawables = new Drawable[4];
    /**
     * -1 marks an unset size; applyDrawables treats any value that is not positive, 0 included, as
     * unset.
     */
    private int[] widths = {-1, -1, -1, -1};
    private int[] heights = {-1, -1, -1, -1};

    /**
     * Without attributes every side starts empty and nothing is applied until a setter is called.
     */
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        // getDrawable gives null for an absent attribute, which lets the android: drawables fill
        // that side below.
        drawables[TOP] = typedArray.getDrawable(R.styleable.DrawableTextView_drawableTop);
        drawables[BOTTOM] = typedArray.getDrawable(R.styleable.DrawableTextView_drawableBottom);
        drawables[LEFT] = typedArray.getDrawable(R.styleable.DrawableTextView_drawableLeft);
        drawables[RIGHT] = typedArray.getDrawable(R.styleable.DrawableTextView_drawableRight);
        widths[TOP] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_tWidth, -1);
        heights[TOP] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_tHeight, -1);
        widths[BOTTOM] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_bWidth, -1);
        heights[BOTTOM] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_bHeight, -1);
        widths[LEFT] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_lWidth, -1);
        heights[LEFT] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_lHeight, -1);
        widths[RIGHT] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_rWidth, -1);
        heights[RIGHT] = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_rHeight, -1);
        typedArray.recycle();

        // Drawables given through the android: attributes are kept where no custom one is set.
        Drawable[] compound = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom at indexes 0 to 3.
        if (drawables[LEFT] == null) drawables[LEFT] = compound[0];
        if (drawables[TOP] == null) drawables[TOP] = compound[1];
        if (drawables[RIGHT] == null) drawables[RIGHT] = compound[2];
        if (drawables[BOTTOM] == null) drawables[BOTTOM] = compound[3];
        applyDrawables();
    }

    public void setDrawableLeft(int resId) {
        setDrawable(LEFT, resId);
    }

    public void setDrawableTop(int resId) {
        setDrawable(TOP, resId);
    }

    private void setDrawable(int which, int resId) {
        // A resId of 0 clears that side; the other sides keep their drawables and sizes.
        drawables[which] = resId == 0 ? null : getResources().getDrawable(resId);
        applyDrawables();
    }

    private void applyDrawables() {
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                // Example: widths[LEFT] 24 with heights[LEFT] unset and a 48 by 48 drawable gives
                // bounds 24 by 48.
                int w = widths[i] > 0 ? widths[i] : drawable.getIntrinsicWidth();
                int h = heights[i] > 0 ? heights[i] : drawable.getIntrinsicHeight();
                // A drawable with no intrinsic size reports -1, and the max with 0 keeps the
                // bounds from going negative.
                drawable.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
            }
        }
        // setCompoundDrawables keeps the bounds just set instead of resetting them to the
        // intrinsic size.
        setCompoundDrawables(drawables[LEFT], drawables[TOP], drawables[RIGHT], drawables[BOTTOM]);
    }
}
