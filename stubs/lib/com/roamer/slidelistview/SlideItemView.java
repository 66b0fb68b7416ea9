/*
 * Stand-in for the patched SlideListView library (com.roamer.slidelistview) that the app was built
 * against: written from the app's callers, called members only. One row: the front view over its
 * back views.
 */
package com.roamer.slidelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row built by {@link SlideBaseAdapter#createConvertView(int)}: the left and right back views
 * lie under the front view; moving the front to the right shows the left back view, moving it to
 * the left shows the right one. A back view is invisible (and so not clickable) while covered.
 */
class SlideItemView extends FrameLayout {

    private static final long ANIMATION_TIME = 200;

    private final View mFrontView;
    private final View mLeftBackView;
    private final View mRightBackView;
    private int mOffset;
    private ValueAnimator mAnimator;

    SlideItemView(Context context, View frontView, View leftBackView, View rightBackView) {
        super(context);
        mFrontView = frontView;
        mLeftBackView = leftBackView;
        mRightBackView = rightBackView;
        if (leftBackView != null) {
            addView(leftBackView, backParams(leftBackView, Gravity.LEFT));
            leftBackView.setVisibility(INVISIBLE);
        }
        if (rightBackView != null) {
            addView(rightBackView, backParams(rightBackView, Gravity.RIGHT));
            rightBackView.setVisibility(INVISIBLE);
        }
        ViewGroup.LayoutParams frontLp = frontView.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                frontLp != null ? frontLp.height : LayoutParams.WRAP_CONTENT);
        addView(frontView, params);
    }

    private static FrameLayout.LayoutParams backParams(View back, int side) {
        ViewGroup.LayoutParams lp = back.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.gravity = side | Gravity.CENTER_VERTICAL;
        return params;
    }

    boolean hasLeftBack() {
        return mLeftBackView != null;
    }

    boolean hasRightBack() {
        return mRightBackView != null;
    }

    /** How far the front may move right (the left back view's width). */
    int getMaxRightOffset() {
        return backWidth(mLeftBackView);
    }

    /** How far the front may move left (the right back view's width). */
    int getMaxLeftOffset() {
        return backWidth(mRightBackView);
    }

    private int backWidth(View back) {
        if (back == null) {
            return 0;
        }
        if (back.getWidth() > 0) {
            return back.getWidth();
        }
        int parentWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        back.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return back.getMeasuredWidth();
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset != 0;
    }

    /** Moves the front at once (positive = to the right), within what the back views allow. */
    void setOffset(int offset) {
        cancelAnimation();
        applyOffset(offset);
    }

    private void applyOffset(int offset) {
        offset = Math.max(-getMaxLeftOffset(), Math.min(getMaxRightOffset(), offset));
        mOffset = offset;
        mFrontView.setTranslationX(offset);
        if (mLeftBackView != null) {
            mLeftBackView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mRightBackView != null) {
            mRightBackView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    /** Moves the front to the given offset, sliding when animate is true. */
    void moveTo(int target, boolean animate) {
        cancelAnimation();
        if (!animate || target == mOffset) {
            applyOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_TIME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }
}
