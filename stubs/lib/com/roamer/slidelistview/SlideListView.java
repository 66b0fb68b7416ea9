/*
 * Stand-in for the patched SlideListView library (com.roamer.slidelistview) that the app was built
 * against: written from the app's callers, called members only (the patch's openDirect and a
 * public closeDirect included).
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows (built by a {@link SlideBaseAdapter}) slide sideways to show their back
 * views. A horizontal swipe on a row opens or closes it; one row is open at a time; touching the
 * list elsewhere, or changing the data, closes it.
 * <p>
 * Inside a ScrollView (which measures its child without a height limit) the list is as tall as
 * all its rows.
 */
public class SlideListView extends ListView {

    /** Which back view a row may show: LEFT the left one, RIGHT the right one. */
    public enum SlideMode {
        NONE, LEFT, RIGHT, BOTH
    }

    private SlideBaseAdapter mSlideAdapter;
    private ListAdapter mObservedAdapter;
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeDirect();
        }

        @Override
        public void onInvalidated() {
            closeDirect();
        }
    };

    private SlideItemView mOpenRow;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private SlideItemView mTouchRow;
    private SlideMode mTouchMode = SlideMode.NONE;
    private int mStartOffset;
    private boolean mSwiping;
    /** The gesture only closed the open row; it goes no further. */
    private boolean mClosingGesture;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // a row scrolled away is reused for another position: it comes back closed
                if (view instanceof SlideItemView) {
                    SlideItemView row = (SlideItemView) view;
                    row.setOffset(0);
                    if (row == mOpenRow) {
                        mOpenRow = null;
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataObserver);
            mObservedAdapter = null;
        }
        mSlideAdapter = adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
        closeDirect();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
            mObservedAdapter = adapter;
        }
    }

    /**
     * Opens the row at this list position (headers count), showing its right back view, or its
     * left one when it has no right one. Any other open row closes.
     */
    public void openDirect(int position, boolean anim) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof SlideItemView)) {
            return;
        }
        SlideItemView row = (SlideItemView) child;
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.moveTo(0, anim);
        }
        if (row.hasRightBack()) {
            row.moveTo(-row.getMaxLeftOffset(), anim);
        } else if (row.hasLeftBack()) {
            row.moveTo(row.getMaxRightOffset(), anim);
        } else {
            return;
        }
        mOpenRow = row;
    }

    /** Closes the open row at once. */
    public void closeDirect() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SlideItemView && ((SlideItemView) child).isOpen()) {
                ((SlideItemView) child).setOffset(0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mClosingGesture = false;
                mTouchRow = rowAt((int) ev.getX(), (int) ev.getY());
                if (mOpenRow != null && mOpenRow.isOpen()) {
                    if (mTouchRow != mOpenRow) {
                        // a touch outside the open row only closes it
                        mOpenRow.moveTo(0, true);
                        mOpenRow = null;
                        mClosingGesture = true;
                        return true;
                    }
                }
                mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mClosingGesture) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mClosingGesture = false;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && startSwipe(ev)) {
                    // the list stops treating the gesture as a tap or a long press
                    cancelListTouch(ev);
                }
                if (mSwiping) {
                    mTouchRow.setOffset(allowedOffset(mStartOffset + (int) (ev.getX() - mDownX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    settle(mTouchRow);
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchRow != null
                        && mTouchRow == mOpenRow && mTouchRow.isOpen()
                        && Math.abs(ev.getX() - mDownX) < mTouchSlop) {
                    // a tap on the open row's front closes it instead of clicking the row
                    if (frontHit(mTouchRow, ev.getX())) {
                        mOpenRow.moveTo(0, true);
                        mOpenRow = null;
                        cancelListTouch(ev);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        if (mTouchRow == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        mTouchMode = slideModeOf(mTouchRow);
        // an open row can always be slid back closed
        if (mTouchMode == SlideMode.NONE && !mTouchRow.isOpen()) {
            return false;
        }
        int target = allowedOffset(mStartOffset + (int) dx);
        if (target == mStartOffset && !mTouchRow.isOpen()) {
            return false;
        }
        mSwiping = true;
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.moveTo(0, true);
            mOpenRow = null;
        }
        // the swipe starts from here, not from the touch-down
        mDownX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** The offset the touched row may take, given which back views its slide mode allows. */
    private int allowedOffset(int offset) {
        int min = mTouchMode == SlideMode.RIGHT || mTouchMode == SlideMode.BOTH
                ? -mTouchRow.getMaxLeftOffset() : Math.min(0, mStartOffset);
        int max = mTouchMode == SlideMode.LEFT || mTouchMode == SlideMode.BOTH
                ? mTouchRow.getMaxRightOffset() : Math.max(0, mStartOffset);
        return Math.max(min, Math.min(max, offset));
    }

    private void settle(SlideItemView row) {
        int offset = row.getOffset();
        if (offset < 0 && -offset * 2 >= row.getMaxLeftOffset()) {
            row.moveTo(-row.getMaxLeftOffset(), true);
            mOpenRow = row;
        } else if (offset > 0 && offset * 2 >= row.getMaxRightOffset()) {
            row.moveTo(row.getMaxRightOffset(), true);
            mOpenRow = row;
        } else {
            row.moveTo(0, true);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    private SlideMode slideModeOf(SlideItemView row) {
        if (mSlideAdapter == null) {
            return SlideMode.NONE;
        }
        int position = getPositionForView(row) - getHeaderViewsCount();
        if (position < 0 || position >= mSlideAdapter.getCount()) {
            return SlideMode.NONE;
        }
        SlideMode mode = mSlideAdapter.getSlideModeInPosition(position);
        return mode == null ? SlideMode.NONE : mode;
    }

    private SlideItemView rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SlideItemView ? (SlideItemView) child : null;
    }

    /** True when x (in list coordinates) falls on the row's front, not on a shown back view. */
    private static boolean frontHit(SlideItemView row, float x) {
        float local = x - row.getLeft();
        int offset = row.getOffset();
        if (offset < 0) {
            return local < row.getWidth() + offset;
        }
        return local >= offset;
    }
}
