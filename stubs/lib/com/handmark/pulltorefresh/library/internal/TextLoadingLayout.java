/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only. The built-in header/footer used when a list does
 * not define its own.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The default loading layout: texts only ("下拉刷新" / "松开刷新" / "正在刷新..." for the header,
 * "上拉加载更多" / "松开加载更多" / "正在加载..." for the footer); an image, when set, turns with the
 * pull.
 */
public class TextLoadingLayout extends LoadingLayout {

    private final boolean mFromEnd;

    public TextLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mFromEnd = mode == PullToRefreshBase.Mode.PULL_FROM_END;
        resetImpl();
    }

    @Override
    protected int getDefaultDrawableResId() {
        return 0;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (imageDrawable != null) {
            mHeaderImage.setRotation(0);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // the image (when there is one) turns half a turn until the pull is far enough
        float scale = Math.min(1f, Math.max(0f, scaleOfLayout));
        mHeaderImage.setRotation(180f * scale);
    }

    @Override
    protected void pullToRefreshImpl() {
        mHeaderText.setText(mFromEnd ? "上拉加载更多" : "下拉刷新");
    }

    @Override
    protected void refreshingImpl() {
        mHeaderText.setText(mFromEnd ? "正在加载..." : "正在刷新...");
    }

    @Override
    protected void releaseToRefreshImpl() {
        mHeaderText.setText(mFromEnd ? "松开加载更多" : "松开刷新");
    }

    @Override
    protected void resetImpl() {
        mHeaderText.setText(mFromEnd ? "上拉加载更多" : "下拉刷新");
    }
}
