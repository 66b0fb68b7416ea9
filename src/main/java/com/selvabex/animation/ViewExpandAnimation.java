package com.selvabex.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens or closes a row's pull menu. The adapters hide the menu with
 * bottomMargin = -height and GONE; this animation slides the margin to 0 (showing the menu) or
 * from 0 to -height (and then sets GONE), whichever is the opposite of the menu's state when the
 * animation is created.
 */
public class ViewExpandAnimation extends Animation {
    /**
     * The fallback finish waits this plus 100 ms, so it acts only after a normal run should have
     * ended.
     */
    private static final int DURATION = 300;

    private final View animatedView;
    private final LinearLayout.LayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final boolean hideAtEnd;
    private boolean ended = false;

    public ViewExpandAnimation(View view) {
        setDuration(DURATION);
        animatedView = view;
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The direction is fixed here from the current visibility; a second animation made mid-run
        // sees VISIBLE and closes.
        hideAtEnd = view.getVisibility() == View.VISIBLE;
        if (hideAtEnd) {
            // Open now: slide back up by the menu's height.
            marginStart = layoutParams.bottomMargin;
            marginEnd = -measureHeight(view);
        } else {
            // Closed now: the adapter left bottomMargin at -height; slide it down to 0.
            int height = measureHeight(view);
            // A margin that is not negative means the menu was not hidden by margin, so it starts
            // one full height up.
            marginStart = layoutParams.bottomMargin < 0 ? layoutParams.bottomMargin : -height;
            marginEnd = 0;
            // Set before VISIBLE so the first frame does not show the menu fully open.
            layoutParams.bottomMargin = marginStart;
        }
        // Visible even when closing, so the menu stays drawn while it slides up; finish hides it.
        view.setVisibility(View.VISIBLE);
        // The transformation only runs while the view is drawn; when nothing draws it (a row
        // scrolled away), this puts the menu in its end state anyway, unless
        // another animation has replaced this one meanwhile.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ended && animatedView.getAnimation() == ViewExpandAnimation.this) {
                    finish();
                }
            }
        }, DURATION + 100);
    }

    private static int measureHeight(View view) {
        int height = view.getHeight();
        // A GONE or unlaid view reports 0, so it is measured at its own or its parent's width,
        // matching the width it will be drawn at.
        if (height <= 0) {
            int width = view.getWidth();
            if (width <= 0 && view.getParent() instanceof ViewGroup) {
                width = ((ViewGroup) view.getParent()).getWidth();
            }
            int widthSpec = width > 0
                    ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The height is left unbounded to get the menu's natural height.
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        return height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // For example, from -120 to 0 at time 0.5 the margin is -120 + 60 = -60.
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!ended) {
            finish();
        }
    }

    private void finish() {
        ended = true;
        layoutParams.bottomMargin = marginEnd;
        animatedView.requestLayout();
        if (hideAtEnd) {
            animatedView.setVisibility(View.GONE);
        }
    }
}
