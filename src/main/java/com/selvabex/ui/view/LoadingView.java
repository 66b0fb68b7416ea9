/*
 * Draws perCount bars side by side with one marked active, moving the active index on a timer. The
 * timer is tick, a Runnable that reposts itself. updateRunning starts and stops it and is called
 * from the attach and visibility callbacks, while detaching stops it directly, so it runs only
 * while the view is attached and shown. onMeasure and onDraw use the same content-width formula,
 * so the drawn bars sit centred inside the padding.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selvabex.tieeryuan.R;

/**
 * A small busy indicator: a row of perCount bars, one of which is highlighted in turn every
 * intervalTime ms. The bars are drawn with the sourceId drawable when one is given, otherwise as
 * rounded rectangles in the base colour. It animates only while it is shown on screen, so the
 * loading helpers just toggle its visibility.
 */
public class LoadingView extends View {

    private static final int DEFAULT_PER_COUNT = 3;
    private static final int DEFAULT_INTERVAL = 200;
    private static final int DEFAULT_BAR_WIDTH_DP = 4;
    private static final int DEFAULT_BAR_HEIGHT_DP = 16;
    /**
     * Alpha of the inactive bars, out of 255.
     */
    private static final int IDLE_ALPHA = 80;

    private Drawable barDrawable;
    private int perCount = DEFAULT_PER_COUNT;
    private int intervalTime = DEFAULT_INTERVAL;
    private int barWidth;
    private int barHeight;
    /**
     * Index of the active bar, kept in 0..perCount-1 by tick.
     */
    private int step = 0;
    /**
     * True while a tick is queued or running; updateRunning posts only when this is false, so at
     * most one tick chain exists.
     */
    private boolean running = false;
    private Paint paint;
    private RectF rect = new RectF();

    public LoadingView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        barWidth = dp2px(context, DEFAULT_BAR_WIDTH_DP);
        barHeight = dp2px(context, DEFAULT_BAR_HEIGHT_DP);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
            barDrawable = typedArray.getDrawable(R.styleable.LoadingView_sourceId);
            perCount = typedArray.getInt(R.styleable.LoadingView_perCount, DEFAULT_PER_COUNT);
            intervalTime = typedArray.getInt(R.styleable.LoadingView_intervalTime, DEFAULT_INTERVAL);
            barWidth = typedArray.getDimensionPixelSize(R.styleable.LoadingView_bar_width, barWidth);
            barHeight = typedArray.getDimensionPixelSize(R.styleable.LoadingView_bar_height, barHeight);
            typedArray.recycle();
        }
        // mutate lets the setAlpha calls in onDraw change this drawable without changing other
        // drawables loaded from the same resource.
        if (barDrawable != null) barDrawable = barDrawable.mutate();
        // perCount below 1 would make the modulo in onDraw and tick divide by zero, so it falls
        // back to 3; intervals under 16 ms fall back to 200.
        if (perCount < 1) perCount = DEFAULT_PER_COUNT;
        if (intervalTime < 16) intervalTime = DEFAULT_INTERVAL;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.base_color));
    }

    /**
     * The gap between bars equals the bar width.
     */
    private int getSpacing() {
        return barWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 bars of 4 px with 4 px gaps need 3*4 + 2*4 = 20 px plus horizontal padding;
        // resolveSize then applies the parent's limit.
        int contentWidth = perCount * barWidth + (perCount - 1) * getSpacing();
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(barHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = perCount * barWidth + (perCount - 1) * getSpacing();
        // Centres the bars: in a 100 px wide view with no padding, 20 px of content starts at left
        // 40.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = step % perCount;
        for (int i = 0; i < perCount; i++) {
            boolean active = i == current;
            // The active bar is full height and opaque, the others shorter and faded.
            float h = active ? barHeight : barHeight * 0.6f;
            // With barHeight 16 an inactive bar is 9.6 px tall and its top is 3.2 px below the
            // active bar's top.
            float top = centerY - h / 2f;
            if (barDrawable != null) {
                // Drawable bounds take ints, so the float position is truncated here; the Paint
                // path below keeps floats.
                barDrawable.setBounds((int) left, (int) top, (int) (left + barWidth), (int) (top + h));
                barDrawable.setAlpha(active ? 255 : IDLE_ALPHA);
                barDrawable.draw(canvas);
            } else {
                paint.setAlpha(active ? 255 : IDLE_ALPHA);
                rect.set(left, top, left + barWidth, top + h);
                // A corner radius of half the bar width makes the ends fully round.
                canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint);
            }
            left += barWidth + getSpacing();
        }
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain.
            if (!running) {
                return;
            }
            // An ancestor may have been hidden since the last check; the chain stops, and a later
            // visibility callback restarts it through updateRunning.
            if (!isShown()) {
                running = false;
                return;
            }
            // With 3 bars the active index cycles 0, 1, 2, 0.
            step = (step + 1) % perCount;
            invalidate();
            postDelayed(this, intervalTime);
        }
    };

    private void updateRunning() {
        // A window token exists only while attached, and isShown also needs every ancestor to be
        // visible.
        boolean shouldRun = getWindowToken() != null && isShown();
        if (shouldRun && !running) {
            running = true;
            postDelayed(tick, intervalTime);
        } else if (!shouldRun && running) {
            running = false;
            removeCallbacks(tick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops unconditionally instead of going through updateRunning, so no tick stays queued
        // once detached.
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called from the View constructor too, before the fields exist.
        if (tick != null) {
            updateRunning();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The timer also stops when the window becomes invisible and starts again when the window
        // shows.
        if (tick != null) {
            updateRunning();
        }
    }

    private static int dp2px(Context context, int dp) {
        // The cast truncates the float pixel value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
