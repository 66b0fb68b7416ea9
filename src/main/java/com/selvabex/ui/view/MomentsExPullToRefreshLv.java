/*
 * An expandable pull-to-refresh list that replaces the library's default header with a
 * MomentHeaderLayout.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class MomentsExPullToRefreshLv extends PullToRefreshExpandableListView{
	
	public MomentsExPullToRefreshLv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected LoadingLayout defineHeaderLayout(Context context,
			Mode mode, TypedArray atts) {
		// The mode argument is ignored, so the header is always built as a vertical
		// pull-from-start header.
		MomentHeaderLayout headerLayout = new MomentHeaderLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, atts);
		return headerLayout;
	}
	
}
