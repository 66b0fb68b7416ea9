package com.selvabex.c.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) can be dragged to the left to show the first child (the
 * bottom view), which lies under the surface against the right edge.
 * <p>
 * A tap on a closed surface clicks the list row (when the layout is inside an AdapterView); a
 * tap on an open surface closes it; two taps in a row are a double click.
 */
public class SwipeLayout extends FrameLayout {

    private static final long ANIMATION_TIME = 200;

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public interface DoubleClickListener {
        /** @param surface true when the second tap was on the surface, false on the bottom view */
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private DoubleClickListener mDoubleClickListener;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartOffset;
    private boolean mDragging;
    private boolean mTapCancelled;
    private long mLastTapTime;

    /** How far the surface is moved to the left; 0 = closed. */
    private int mOffset;
    /** Where the surface is heading: true open, false closed. */
    private boolean mOpen;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !mSwipeListeners.contains(listener)) {
            mSwipeListeners.add(listener);
        }
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** Slides the surface open. */
    public void open() {
        open(true);
    }

    /** Slides the surface closed. */
    public void close() {
        close(true);
    }

    public void open(boolean smooth) {
        moveTo(getDragDistance(), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    /** The bottom view's width: how far the surface moves when open. */
    private int getDragDistance() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        if (bottom.getMeasuredWidth() == 0 && getWidth() == 0) {
            int width = getResources().getDisplayMetrics().widthPixels;
            bottom.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return Math.min(bottom.getMeasuredWidth(), getWidth() > 0 ? getWidth() : Integer.MAX_VALUE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // the bottom view lies against the right edge, under the surface
            int width = bottomView.getMeasuredWidth();
            int parentRight = right - left - getPaddingRight();
            bottomView.layout(parentRight - width, getPaddingTop(), parentRight,
                    getPaddingTop() + bottomView.getMeasuredHeight());
        }
        if (mAnimator == null && !mDragging) {
            // settled: an open surface moves by the bottom view's width, known now
            applyOffset(mOpen ? getDragDistance() : 0);
        } else {
            applyOffset(mOffset);
        }
    }

    private void moveTo(final int target, boolean smooth) {
        boolean open = target > 0;
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
        if (open != mOpen) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
                if (open) {
                    l.onStartOpen(this);
                } else {
                    l.onStartClose(this);
                }
            }
        }
        boolean wasOpen = mOpen;
        mOpen = open;
        if (!smooth || target == mOffset) {
            applyOffset(target);
            finishMove(wasOpen);
            return;
        }
        final boolean fromOpen = wasOpen;
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator != animator) {
                    return;
                }
                applyOffset((Integer) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    mAnimator = null;
                    finishMove(fromOpen);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void finishMove(boolean wasOpen) {
        if (wasOpen == mOpen) {
            return;
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
            if (mOpen) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }

    private void applyOffset(int offset) {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        mOffset = Math.max(0, offset);
        if (surface != null) {
            surface.setTranslationX(-mOffset);
        }
        if (bottom != null) {
            // hidden while covered, so it takes no taps through the surface
            bottom.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    int offset = mStartOffset - (int) (ev.getX() - mDownX);
                    applyOffset(Math.min(getDragDistance(), offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    int distance = getDragDistance();
                    if (mOffset * 2 >= distance && distance > 0) {
                        moveTo(distance, true);
                    } else {
                        moveTo(0, true);
                    }
                } else if (!mTapCancelled) {
                    onTap(ev);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    moveTo(mOpen ? getDragDistance() : 0, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = mOffset;
        mDragging = false;
        mTapCancelled = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
            mTapCancelled = true;
        }
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getBottomView() != null) {
            mDragging = true;
            mDownX = ev.getX();
            mStartOffset = mOffset;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void onTap(MotionEvent ev) {
        boolean onSurface = ev.getX() < getWidth() - mOffset;
        long now = ev.getEventTime();
        if (mDoubleClickListener != null && now - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            mLastTapTime = 0;
            mDoubleClickListener.onDoubleClick(this, onSurface);
            return;
        }
        mLastTapTime = now;
        if (mOffset > 0) {
            if (onSurface) {
                close();
            }
            return;
        }
        clickListRow();
    }

    /** Clicks the list row this layout belongs to, as a tap on a plain row would. */
    private void clickListRow() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
