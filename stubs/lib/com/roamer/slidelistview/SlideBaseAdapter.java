/*
 * Stand-in for the patched SlideListView library (com.roamer.slidelistview) that the app was built
 * against: written from the app's callers, called members only.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter for a {@link SlideListView}: each row is a front layout over optional left and right
 * back layouts; {@link #createConvertView(int)} builds that row.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** Layout of the row's front view. */
    public abstract int getFrontViewId(int position);

    /** Layout of the view shown when the front slides right; 0 = none. */
    public abstract int getLeftBackViewId(int position);

    /** Layout of the view shown when the front slides left; 0 = none. */
    public abstract int getRightBackViewId(int position);

    /**
     * How the row at this adapter position may slide: towards the back views it has.
     */
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        boolean left = getLeftBackViewId(position) != 0;
        boolean right = getRightBackViewId(position) != 0;
        if (left && right) {
            return SlideListView.SlideMode.BOTH;
        } else if (left) {
            return SlideListView.SlideMode.LEFT;
        } else if (right) {
            return SlideListView.SlideMode.RIGHT;
        }
        return SlideListView.SlideMode.NONE;
    }

    /** Builds a new row for this position: the front layout over its back layouts. */
    protected View createConvertView(int position) {
        SlideItemView row = new SlideItemView(mContext,
                inflate(getFrontViewId(position)),
                inflate(getLeftBackViewId(position)),
                inflate(getRightBackViewId(position)));
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private View inflate(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        // inflated against a frame so the root keeps the sizes its layout gives it
        return mInflater.inflate(layoutId, new android.widget.FrameLayout(mContext), false);
    }
}
