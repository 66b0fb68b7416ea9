/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only. This is the header/footer shown while pulling.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selvabex.tieeryuan.R;

/**
 * The view that grows while the user pulls. The pulling container sets this view's height to the
 * pull distance; the content sits at the edge next to the list (bottom for a header, top for a
 * footer), so it is revealed as the view grows.
 * <p>
 * Unless a subclass says {@link #isDefined()} (it supplies its own content), a default content is
 * built in code: an optional image, a progress spinner, the state text and the last-updated label.
 */
public abstract class LoadingLayout extends FrameLayout {

    private static final int DEFAULT_CONTENT_HEIGHT_DP = 56;

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;

    /** The default content; null when the subclass defines its own. */
    private LinearLayout mInnerLayout;
    protected ImageView mHeaderImage;
    protected ProgressBar mHeaderProgress;
    protected TextView mHeaderText;
    protected TextView mSubHeaderText;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        if (!isDefined()) {
            buildDefaultContent(context, attrs);
        }
    }

    private void buildDefaultContent(Context context, TypedArray attrs) {
        mInnerLayout = new LinearLayout(context);
        // Laid out for a vertical pull whatever the scroll direction; the library builds a
        // horizontal-pull layout for HORIZONTAL, this stub does not.
        mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dp(DEFAULT_CONTENT_HEIGHT_DP));
        innerParams.gravity = mMode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
        addView(mInnerLayout, innerParams);

        mHeaderImage = new ImageView(context);
        mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        imageParams.rightMargin = dp(8);
        mInnerLayout.addView(mHeaderImage, imageParams);

        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(8);
        mInnerLayout.addView(mHeaderProgress, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mInnerLayout.addView(texts, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mHeaderText.setTextColor(Color.DKGRAY);
        texts.addView(mHeaderText);

        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubHeaderText.setTextColor(Color.GRAY);
        mSubHeaderText.setVisibility(GONE);
        texts.addView(mSubHeaderText);

        if (attrs != null) {
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
                mHeaderText.setTextColor(attrs.getColor(R.styleable.PullToRefresh_ptrHeaderTextColor, Color.DKGRAY));
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
                mSubHeaderText.setTextColor(attrs.getColor(R.styleable.PullToRefresh_ptrHeaderSubTextColor, Color.GRAY));
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
                setBackgroundDrawable(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
            }
        }

        Drawable drawable = null;
        // Only the subclass default is used; the library first takes the ptrDrawable attribute.
        int resId = getDefaultDrawableResId();
        if (resId != 0) {
            drawable = context.getResources().getDrawable(resId);
        }
        mHeaderImage.setImageDrawable(drawable);
        mHeaderImage.setVisibility(drawable == null ? GONE : VISIBLE);
        onLoadingDrawableSet(drawable);
    }

    /**
     * True when the subclass supplies its own content; the default content is then not built.
     */
    protected boolean isDefined() {
        return false;
    }

    /**
     * Height of the content, which is also the pull distance needed to trigger a refresh and the
     * height kept while refreshing. 0 means unknown (the container then uses its own default).
     */
    public int getContentSize() {
        if (mInnerLayout == null) {
            return 0;
        }
        return mInnerLayout.getLayoutParams().height;
    }

    /** Shows the label below the state text (the default content only). */
    public void setLastUpdatedLabel(CharSequence label) {
        if (mSubHeaderText == null) {
            return;
        }
        if (label == null || label.length() == 0) {
            mSubHeaderText.setVisibility(GONE);
        } else {
            mSubHeaderText.setText(label);
            mSubHeaderText.setVisibility(VISIBLE);
        }
    }

    public final void onPull(float scaleOfLayout) {
        // Always passed on here; the library skips onPullImpl while it runs an animated image's
        // own animation.
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(GONE);
        }
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(VISIBLE);
            mHeaderImage.setVisibility(GONE);
        }
        refreshingImpl();
    }

    public final void reset() {
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(GONE);
            mHeaderImage.setVisibility(mHeaderImage.getDrawable() == null ? GONE : VISIBLE);
        }
        resetImpl();
    }

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    /** @param scaleOfLayout pull distance divided by the refresh distance (1 = enough to refresh) */
    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
