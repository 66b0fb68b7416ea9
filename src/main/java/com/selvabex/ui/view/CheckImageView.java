package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvabex.tieeryuan.R;

/**
 * An image with two states. The state only changes through setChecked; a tap does not toggle it,
 * the owners (adapters, StarView, the picture viewers) decide what a tap means.
 */
public class CheckImageView extends ImageView {

    private Drawable checkedDrawable;
    private Drawable unCheckedDrawable;
    /**
     * Starts unchecked, so the unchecked drawable is shown first.
     */
    private boolean checked = false;

    public CheckImageView(Context context) {
        // Created in code there are no drawables until setStateListDrawable is called; setChecked
        // then only changes the selected state.
        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckImageView);
        Drawable checked = typedArray.getDrawable(R.styleable.CheckImageView_checked_drawable);
        Drawable unChecked = typedArray.getDrawable(R.styleable.CheckImageView_un_checked_drawable);
        typedArray.recycle();
        // Without either drawable the view keeps whatever src the layout gave it.
        if (checked != null || unChecked != null) {
            setStateListDrawable(checked, unChecked);
        }
    }

    /**
     * Sets the drawables of both states and shows the one of the current state. A null drawable
     * shows nothing in that state.
     */
    public void setStateListDrawable(Drawable checked, Drawable unChecked) {
        this.checkedDrawable = checked;
        this.unCheckedDrawable = unChecked;
        refreshImage();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshImage();
        // Selected mirrors checked, so state-list backgrounds or tints keyed on state_selected
        // follow it.
        setSelected(checked);
    }

    private void refreshImage() {
        // With neither drawable set, the image from the layout or setImage* calls stays.
        if (checkedDrawable == null && unCheckedDrawable == null) {
            return;
        }
        setImageDrawable(checked ? checkedDrawable : unCheckedDrawable);
    }
}
