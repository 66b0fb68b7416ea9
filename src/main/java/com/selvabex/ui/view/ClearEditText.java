/*
 * Extends an EditText with a left drawable and a right clear icon. The icon appears only while the
 * field has focus, holds text and the icon is enabled. Drawables and sizes come from layout
 * attributes, with a drawn grey circle and cross when no clear drawable is given. Focus and text
 * changes both call updateClearIcon, which rebuilds the compound drawables. onTouchEvent reads
 * whether the right drawable is present and treats a release over that area as a clear.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selvabex.tieeryuan.R;

/**
 * EditText with an optional left icon and a clear icon on the right. The clear icon shows while
 * the field has focus and text (unless turned off with setClearIconShow(false)); tapping it
 * empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Default clear icon size in dp, converted with the display density; for example, 18 dp at
     * density 2 is 36 px.
     */
    private static final int DEFAULT_ICON_DP = 18;

    private Drawable leftDrawable;
    private Drawable clearDrawable;
    private boolean clearIconShow = true;
    private boolean hasFocus = false;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before the listeners and the first updateClearIcon, because that
        // call reapplies leftDrawable and may show clearDrawable.
        initAttrs(context, attrs);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        int defSize = dp2px(context, DEFAULT_ICON_DP);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        leftDrawable = typedArray.getDrawable(R.styleable.ClearEditText_l_drawable);
        clearDrawable = typedArray.getDrawable(R.styleable.ClearEditText_r_drawable);
        // -1 marks an unset size, so the left icon falls back to its intrinsic size in
        // setDrawableBounds. The clear icon instead defaults to 18 dp.
        int lWidth = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_l_Width, -1);
        int lHeight = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_l_Height, -1);
        int rWidth = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_r_Width, defSize);
        int rHeight = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_r_Height, defSize);
        typedArray.recycle();

        if (leftDrawable == null) {
            // The layout may still give a left drawable through android:drawableLeft.
            leftDrawable = getCompoundDrawables()[0];
        } else {
            setDrawableBounds(leftDrawable, lWidth, lHeight);
        }
        if (clearDrawable == null) {
            clearDrawable = new ShapeDrawable(new ClearShape());
            ((ShapeDrawable) clearDrawable).getPaint().setColor(Color.GRAY);
        }
        // setCompoundDrawables draws each drawable at its bounds, so the clear icon's bounds are
        // set here, before it can ever be shown.
        setDrawableBounds(clearDrawable, rWidth, rHeight);
    }

    private void setDrawableBounds(Drawable drawable, int width, int height) {
        // Example: width -1 with an intrinsic width of 24 gives 24. A drawable with no intrinsic
        // size reports -1, which Math.max turns into 0.
        int w = width > 0 ? width : drawable.getIntrinsicWidth();
        int h = height > 0 ? height : drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
    }

    /**
     * Turns the clear icon on (the default) or off. Off, the field never shows it.
     */
    public void setClearIconShow(boolean show) {
        this.clearIconShow = show;
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Example: focused with text "a" makes the icon visible. Deleting the text fires
        // onTextChanged, so the icon hides again without any focus change.
        boolean visible = clearIconShow && hasFocus && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The top and bottom drawables are kept as they are, and the left one is reapplied on
        // every update.
        setCompoundDrawables(leftDrawable, drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    private boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()) {
            // The hit area runs from the icon's left edge, less the compound padding, to the
            // view's right edge. Example: width 300, right padding 10, icon 36 and padding 8 give
            // 290 - 36 - 8 = 246, so releases with x from 246 to 300 clear.
            int right = getWidth() - getPaddingRight();
            int left = right - clearDrawable.getBounds().width() - getCompoundDrawablePadding();
            float x = event.getX();
            if (x >= left && x <= getWidth()) {
                setText("");
                // Returning true consumes the release, so the EditText does not also handle it as
                // a normal tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored because updateClearIcon also runs on text changes, where no focus value is passed
        // in.
        this.hasFocus = hasFocus;
        updateClearIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * A filled circle with a cross cut out of it, used when no r_drawable is given.
     */
    private static class ClearShape extends Shape {

        @Override
        public void draw(Canvas canvas, Paint paint) {
            float w = getWidth();
            float h = getHeight();
            float radius = Math.min(w, h) / 2f;
            float cx = w / 2f;
            float cy = h / 2f;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, paint);

            // Colour, stroke width and style are saved here and restored at the end, so the paint
            // is left as it was before the cross was drawn.
            int color = paint.getColor();
            float strokeWidth = paint.getStrokeWidth();
            paint.setColor(Color.WHITE);
            // The cross is drawn with a line width of a fifth of the radius, but at least 2 px.
            // Its arms reach 45% of the radius from the centre, so the cross stays inside the
            // circle.
            paint.setStrokeWidth(Math.max(2f, radius / 5f));
            paint.setStyle(Paint.Style.STROKE);
            float arm = radius * 0.45f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
