/*
 * Shows a horizontal, centred row of ImageView dots with one drawn as selected. Sizes start from
 * dp defaults, are then overridden by XML attributes, and only then are the dots set in XML built,
 * so the constructors must run initDefault, initAttrs and init in that order. setDotNum rebuilds
 * the children and setSelectedItem moves the highlight; both end in refreshDots, which sets a new
 * drawable on every child.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvabex.tieeryuan.R;

/**
 * A centred row of page dots under a carousel. setDotNum builds the dots (at most maxNum),
 * setSelectedItem highlights one of them.
 */
public class DotPointerLayout extends LinearLayout {

    /**
     * Defaults in dp, turned into pixels once in initDefault; a 6 dp dot at density 2 becomes 12
     * px.
     */
    private static final int DEFAULT_DOT_DP = 6;
    private static final int DEFAULT_SPACING_DP = 5;

    /**
     * Drawable resource ids for the selected and unselected dot; 0 means none, and the dot is then
     * drawn as a circle.
     */
    private int selectedId = 0;
    private int unSelectedId = 0;
    private int dotNum = 0;
    private int horizonalSpacing;
    private int dotWidth;
    private int dotHeight;
    /**
     * Upper bound applied by setDotNum, so with maxNum 3 a request for 5 dots builds 3.
     */
    private int maxNum = Integer.MAX_VALUE;
    /**
     * Index of the highlighted dot; any value that is not a child index highlights nothing.
     */
    private int selectedItem = 0;

    public DotPointerLayout(Context context) {
        super(context);
        initDefault(context);
        init();
    }

    public DotPointerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefault(context);
        initAttrs(context, attrs);
        init();
    }

    private void initDefault(Context context) {
        dotWidth = dp2px(context, DEFAULT_DOT_DP);
        dotHeight = dotWidth;
        horizonalSpacing = dp2px(context, DEFAULT_SPACING_DP);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotPointerLayout);
        selectedId = typedArray.getResourceId(R.styleable.DotPointerLayout_selectedId, 0);
        unSelectedId = typedArray.getResourceId(R.styleable.DotPointerLayout_unSelectedId, 0);
        dotNum = typedArray.getInt(R.styleable.DotPointerLayout_dotNum, 0);
        // Each dimension falls back to the pixel value initDefault already set, so an attribute
        // left out keeps the dp default.
        horizonalSpacing = typedArray.getDimensionPixelSize(R.styleable.DotPointerLayout_horizonalSpacing, horizonalSpacing);
        dotWidth = typedArray.getDimensionPixelSize(R.styleable.DotPointerLayout_dotWidth, dotWidth);
        dotHeight = typedArray.getDimensionPixelSize(R.styleable.DotPointerLayout_dotHeight, dotHeight);
        maxNum = typedArray.getInt(R.styleable.DotPointerLayout_maxNum, Integer.MAX_VALUE);
        typedArray.recycle();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // With no dotNum attribute, or 0, the row stays empty until setDotNum is called.
        if (dotNum > 0) {
            setDotNum(dotNum);
        }
    }

    /**
     * Rebuilds the row with num dots (capped at maxNum) and selects the first one.
     */
    public void setDotNum(int num) {
        // Clamps to 0..maxNum: -2 gives an empty row, and a negative maxNum also gives 0 because
        // max is applied last.
        dotNum = Math.max(0, Math.min(num, maxNum));
        removeAllViews();
        for (int i = 0; i < dotNum; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            // Only the gaps between dots get spacing, so 3 dots of 6 dp with 5 dp spacing span 3*6
            // + 2*5 = 28 dp.
            if (i != dotNum - 1) {
                params.rightMargin = horizonalSpacing;
            }
            addView(dot, params);
        }
        // Every rebuild moves the highlight back to the first dot.
        selectedItem = 0;
        refreshDots();
    }

    /**
     * Highlights dot position; a position outside the row leaves every dot unselected.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        refreshDots();
    }

    private void refreshDots() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = (ImageView) getChildAt(i);
            // Each refresh builds a separate drawable for every dot rather than reusing one
            // object.
            dot.setImageDrawable(i == selectedItem ? newSelectedDrawable() : newUnSelectedDrawable());
        }
    }

    private Drawable newSelectedDrawable() {
        if (selectedId != 0) {
            return getResources().getDrawable(selectedId);
        }
        return newCircle(Color.WHITE);
    }

    private Drawable newUnSelectedDrawable() {
        if (unSelectedId != 0) {
            return getResources().getDrawable(unSelectedId);
        }
        // The default unselected dot is white with alpha 0x80, about half opaque.
        return newCircle(0x80FFFFFF);
    }

    private Drawable newCircle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        // The intrinsic size matches the dot, so the ImageView shows the circle at dotWidth by
        // dotHeight.
        drawable.setIntrinsicWidth(dotWidth);
        drawable.setIntrinsicHeight(dotHeight);
        return drawable;
    }

    private static int dp2px(Context context, int dp) {
        // applyDimension returns a float and the cast truncates: 6 dp at density 1.33 is 7.98,
        // giving 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
