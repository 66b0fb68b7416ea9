/*
 * A pull-to-refresh header whose content comes from an inflated layout pinned to the header's
 * bottom edge. Every pull, refresh, release and reset callback is empty, so the header never
 * animates or changes as its state moves on. Its content size is the inner layout's height.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.selvabex.tieeryuan.R;

public class MomentHeaderLayout extends LoadingLayout {

	private LinearLayout			mInnerLayout;

	public MomentHeaderLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		 
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_moment, this);
		mInnerLayout = (LinearLayout) findViewById(R.id.innerLayout);
        
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
        // With bottom gravity, the inner layout stays against the list's edge as the header frame
        // grows taller during a pull.
        lp.gravity = Gravity.BOTTOM;
        
	}

	/**
	 * This value is View.getHeight, so it stays 0 until the inner layout has been measured and
	 * laid out.
	 */
	public int getContentSize() {
		return mInnerLayout.getHeight();
	}

	@Override
	protected boolean isDefined() {
		return true;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		
	}

	@Override
	protected void pullToRefreshImpl() {
		
	}

	@Override
	protected void refreshingImpl() {
		
	}

	@Override
	protected void releaseToRefreshImpl() {
		
	}

	@Override
	protected void resetImpl() {
		
	}

	@Override
	protected int getDefaultDrawableResId() {
		return 0;
	}

}
