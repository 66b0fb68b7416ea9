/*
 * Stand-in for the modified Android-PullToRefresh 2.1.1 that the app was built against: written
 * from the app's callers, called members only (including the fork's setCurMode,
 * OnScrollValueListener, defineHeaderLayout and LoadingLayout.isDefined). It reads the
 * PullToRefresh styleable of the app's R, where the library's resources are merged.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.TextLoadingLayout;
import com.selvabex.tieeryuan.R;

/**
 * A vertical container around a scrollable view (the "refreshable view"). Dragging the content
 * down past its top (or up past its bottom) shows a loading layout; releasing it far enough calls
 * the refresh listener. {@link #setRefreshing()} calls the listener at once.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed (setMode), or which way a refresh goes (setCurMode). */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Told the pull distance while the user pulls (negative when pulling from the start, positive
     * from the end) and the last distance on release.
     */
    public interface OnScrollValueListener<V extends View> {
        void onScroll(PullToRefreshBase<V> refreshView, int value, PullToRefreshBase.Mode scrollState);

        void onRelease(PullToRefreshBase<V> refreshView, int value);
    }

    /** What {@link #getLoadingLayoutProxy()} hands out: the labels of both loading layouts. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Pull distance = finger distance / FRICTION. */
    private static final float FRICTION = 2.0f;
    private static final int DEFAULT_REFRESH_DISTANCE_DP = 60;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /** False when the layout says the header is for show only (ptr:forRefresh="false"). */
    private boolean mForRefresh = true;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnScrollValueListener<T> mOnScrollValueListener;

    private int mTouchSlop;
    private float mInitialX, mInitialY;
    private boolean mIsBeingDragged;
    private Mode mPullMode;
    private int mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mForRefresh = a.getBoolean(R.styleable.PullToRefresh_forRefresh, true);

        mRefreshableView = createRefreshableView(context, attrs);
        addViewInternal(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LoadingLayout header = defineHeaderLayout(context, Mode.PULL_FROM_START, a);
        if (header == null) {
            header = new TextLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        }
        mHeaderLayout = header;
        mFooterLayout = new TextLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
        addHeaderLayout(mHeaderLayout, a);
        addViewInternal(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        a.recycle();

        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    /** Creates the view that scrolls inside this container. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a drag down is a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very bottom, so a drag up is a pull. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Fork hook: a subclass may supply its own header; null keeps the built-in one.
     */
    protected LoadingLayout defineHeaderLayout(Context context, Mode mode, TypedArray attrs) {
        return null;
    }

    /** Puts the header above the refreshable view; list variants put it inside the list. */
    protected void addHeaderLayout(LoadingLayout header, TypedArray attrs) {
        addViewInternal(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Adds to this container itself, whatever a subclass does with addView. */
    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        if (mState != State.REFRESHING) {
            mCurMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        }
    }

    /**
     * Fork: sets the direction of the refresh in progress (or of the next one); a refresh shown
     * at the moment moves to that side's loading layout.
     */
    public final void setCurMode(Mode mode) {
        Mode cur = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        if (cur == mCurMode) {
            return;
        }
        mCurMode = cur;
        if (mState == State.REFRESHING) {
            showRefreshing();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setOnScrollValueListener(OnScrollValueListener<T> listener) {
        mOnScrollValueListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /**
     * Starts a refresh from the start at once: shows the header refreshing and calls
     * OnRefreshListener.onRefresh or OnRefreshListener2.onPullDownToRefresh. Does nothing while a
     * refresh is already showing (callers end it with onRefreshComplete first).
     */
    public final void setRefreshing() {
        if (mState == State.REFRESHING) {
            return;
        }
        mCurMode = Mode.PULL_FROM_START;
        mState = State.REFRESHING;
        // This stub calls the refresh listener before returning; the library calls it only after
        // the header has scrolled into view.
        showRefreshing();
        callRefreshListener();
    }

    /** Ends the refresh: the loading layouts close and go back to their first text. */
    public final void onRefreshComplete() {
        mState = State.RESET;
        if (!mIsBeingDragged) {
            // The loading layouts shut at once by height here; the library scrolls them closed
            // with an animation.
            setLayoutHeight(mHeaderLayout, 0);
            setLayoutHeight(mFooterLayout, 0);
        }
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private void showRefreshing() {
        LoadingLayout shown = mCurMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        LoadingLayout other = shown == mHeaderLayout ? mFooterLayout : mHeaderLayout;
        setLayoutHeight(other, 0);
        other.reset();
        setLayoutHeight(shown, getRefreshDistance(shown));
        shown.refreshing();
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private int getRefreshDistance(LoadingLayout layout) {
        int size = layout.getContentSize();
        if (size > 0) {
            return size;
        }
        return (int) (DEFAULT_REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
            if (view == mHeaderLayout) {
                onHeaderHeightChanged(height);
            }
        }
    }

    /** The header's height (0 = hidden) has just been set. */
    protected void onHeaderHeightChanged(int height) {
    }

    /** The header's height as last set: 0 while it is hidden. */
    protected final int getHeaderHeight() {
        ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            // By default the library takes over a move during a refresh so the content does not
            // scroll; this stub treats it like any other drag.
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    tryStartPull(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    tryStartPull(ev);
                }
                if (mIsBeingDragged) {
                    onPullMove(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onPullRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void tryStartPull(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullMode = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()
                && !(mState == State.REFRESHING && mCurMode == Mode.PULL_FROM_START)) {
            mPullMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        // the pull is measured from where it starts, not from the touch-down
        mInitialY = ev.getY();
        mPullDistance = 0;
        mIsBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onPullMove(float y) {
        int distance = (int) ((y - mInitialY) / FRICTION);
        if (mPullMode == Mode.PULL_FROM_START) {
            distance = Math.max(0, distance);
        } else {
            distance = Math.max(0, -distance);
        }
        mPullDistance = distance;
        LoadingLayout layout = mPullMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        int refreshDistance = getRefreshDistance(layout);
        boolean refreshingHere = mState == State.REFRESHING && mCurMode == mPullMode;
        setLayoutHeight(layout, refreshingHere ? Math.max(distance, refreshDistance) : distance);
        if (!refreshingHere) {
            layout.onPull(distance / (float) refreshDistance);
            if (mState != State.REFRESHING) {
                State state = distance >= refreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (state != mState) {
                    mState = state;
                    if (state == State.RELEASE_TO_REFRESH) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                }
            }
        }
        if (mOnScrollValueListener != null) {
            mOnScrollValueListener.onScroll(this, signedValue(distance), mPullMode);
        }
    }

    private void onPullRelease(boolean released) {
        int distance = mPullDistance;
        mPullDistance = 0;
        LoadingLayout layout = mPullMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        if (mState == State.REFRESHING) {
            // a refresh is already running: keep it showing, start no second one
            if (mCurMode == mPullMode) {
                setLayoutHeight(layout, getRefreshDistance(layout));
            } else {
                setLayoutHeight(layout, 0);
            }
        } else if (released && mState == State.RELEASE_TO_REFRESH
                && (mForRefresh || mPullMode == Mode.PULL_FROM_END)) {
            mCurMode = mPullMode;
            mState = State.REFRESHING;
            showRefreshing();
            callRefreshListener();
        } else {
            mState = State.RESET;
            setLayoutHeight(layout, 0);
            layout.reset();
        }
        if (mOnScrollValueListener != null) {
            mOnScrollValueListener.onRelease(this, signedValue(distance));
        }
    }

    private int signedValue(int distance) {
        return mPullMode == Mode.PULL_FROM_START ? -distance : distance;
    }
}
