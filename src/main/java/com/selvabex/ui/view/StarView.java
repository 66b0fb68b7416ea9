/*
 * A horizontal row of CheckImageView stars built from XML attributes: a count, the spacing between
 * stars, checked and unchecked drawables, and whether taps may change the rating. Every star gets
 * an equal share of the width. A tap goes through setLevel, which turns the tapped index into a
 * level and passes it to setStarNum. setStarNum checks a leading run of stars, and getStarLevel
 * counts them. The Context-only constructor never calls addItem, so it builds no stars.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvabex.tieeryuan.R;

public class StarView extends LinearLayout {

    private int star_num              = 5;//默认五个心
    private int horizonalSpacing      = 0;
    private Drawable selected;
    private Drawable unSelected;
    private boolean isSet = true;

    public StarView(Context context) {
        super(context);
    }
    
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }
    
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarViews);
        star_num = typedArray.getInt(R.styleable.StarViews_count, 5);
        horizonalSpacing = typedArray.getDimensionPixelSize(R.styleable.StarViews_horizonalSpacing, 0);
        selected = typedArray.getDrawable(R.styleable.StarViews_checked_drawable);
        unSelected = typedArray.getDrawable(R.styleable.StarViews_un_checked_drawable);
        isSet = typedArray.getBoolean(R.styleable.StarViews_setable, true);
        typedArray.recycle();
        addItem(context);
    }
    
    private void addItem(Context context) {
        removeAllViews();
        this.setOrientation(LinearLayout.HORIZONTAL);
        // With weightSum equal to star_num and weight 1 per child, each star takes 1/star_num of
        // the row.
        this.setWeightSum(star_num);
        for(int i = 0; i < star_num; i++) {
            CheckImageView imageView = new CheckImageView(context);
            imageView.setStateListDrawable(selected, unSelected);
            // The view id holds the star's index, and the click listener reads it back to know
            // which star was tapped.
            imageView.setId(i);
            boolean lastReached = (i == star_num - 1);
            this.addView(imageView, getLayoutParams(lastReached));
            if(isSet) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = v.getId();
                        setLevel(index);
                    }
                });
            }
        }
    }
    
    /**
     * Checks the first starNum children and unchecks the rest. With 5 stars, 3 checks indices 0 to
     * 2. Values of 0 or less clear every star, and values of 5 or more check all of them.
     */
    public void setStarNum(int starNum) {
        for(int j = 0; j < getChildCount(); j++) {
            CheckImageView imageView = (CheckImageView) getChildAt(j);
            imageView.setChecked(j < starNum);
        }
    }

    /**
     * The tap works as a toggle. Tapping an unchecked star fills up to it. Tapping the topmost
     * checked star lowers the level by one. Tapping a checked star below the top sets the level to
     * that star. For example, at level 3, a tap on index 2 gives index 1 and level 2. At level 1,
     * a tap on index 0 gives -1, and setStarNum(0) clears every star.
     */
    private void setLevel(int i) {
        if(i < star_num && i >= 0) {
            int count = getChildCount();
            CheckImageView imageView = (CheckImageView) getChildAt(i);
            CheckImageView imageView_next = ((i + 1) >= count)? null : (CheckImageView) getChildAt(i + 1);
            int index = 0;
            if(imageView.isChecked()) {
                if(imageView_next != null && imageView_next.isChecked()) {
                    index = i;
                }else {
                    index = i - 1;
                }
            }else {
                index = i;
            }
            setStarNum(index + 1);
        }
    }
    
    private LayoutParams getLayoutParams(boolean isLastReached) {
        // A zero width lets the weight alone decide each star's width.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // Only the stars before the last get a right margin, so spacing appears between stars and
        // not after the last one.
        if(!isLastReached) {
            params.rightMargin = horizonalSpacing;
        }
        return params;
    }
    
    /**
     * Counts checked stars rather than finding the highest one. This equals the level because
     * setStarNum always checks a leading run.
     */
    public int getStarLevel() {
        int level = 0;
        int count = this.getChildCount();
        for(int i = 0; i < count; i++) {
            CheckImageView checkImageView = (CheckImageView) this.getChildAt(i);
            if(checkImageView.isChecked()) {
                level++;
            }
        }
        return level;
    }
}
