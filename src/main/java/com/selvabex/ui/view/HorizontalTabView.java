package com.selvabex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A horizontally scrolling row of text tabs, one TextView per item. A tap checks the tab and
 * reports its position; setItemChecked only moves the check (for a pager that changed page) and
 * reports nothing. Subclasses style the tabs through initTextViews and itemChecked.
 */
public class HorizontalTabView extends HorizontalScrollView {

    private static final int ITEM_PADDING_DP = 12;

    private LinearLayout container;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Stays -1 while there are no tabs.
     */
    private int checkedPosition = -1;

    public HorizontalTabView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // Stretches the row to the view's width when the tabs together are narrower.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the tabs with one per item and checks the first one.
     */
    public void addItems(List<String> items) {
        container.removeAllViews();
        // Reset before the null check, so null items leaves an empty row with nothing checked.
        checkedPosition = -1;
        if (items == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
                getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(items.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(padding, 0, padding, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The tag carries the position for the click listener, which casts it back to Integer.
            tv.setTag(i);
            tv.setOnClickListener(onTabClickListener);
            // Subclass styling runs before itemChecked below, so itemChecked gets the last word on
            // the look.
            initTextViews(tv, items);
            container.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            itemChecked(tv, false);
        }
        if (items.size() > 0) {
            // Goes through setItemChecked, so the listener hears nothing of this initial check.
            setItemChecked(0);
        }
    }

    /**
     * Checks the tab at position and scrolls it into view; out-of-range positions are ignored.
     */
    public void setItemChecked(int position) {
        int count = container.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        // Unchecks the old tab only if it still exists and differs from the new one. Right after
        // addItems checkedPosition is -1, so nothing is unchecked.
        if (checkedPosition >= 0 && checkedPosition < count && checkedPosition != position) {
            itemChecked((TextView) container.getChildAt(checkedPosition), false);
        }
        checkedPosition = position;
        final TextView tv = (TextView) container.getChildAt(position);
        itemChecked(tv, true);
        // Posted because a tab just added has no layout yet; once laid out, its left and width are
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab: in a 400 px view, a 100 px tab at left 500 gives 500 - 150 =
                // 350. Tabs near the start give negative values, clamped to 0.
                int scrollX = tv.getLeft() - (getWidth() - tv.getWidth()) / 2;
                smoothScrollTo(Math.max(0, scrollX), 0);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Called once for each new tab, after its text and default look are set.
     */
    protected void initTextViews(TextView tv, List<String> datas) {
        tv.setTextColor(Color.DKGRAY);
    }

    /**
     * Shows a tab as checked or not.
     */
    protected void itemChecked(TextView tv, boolean checked) {
        tv.setSelected(checked);
        tv.setTextColor(checked ? Color.BLACK : Color.DKGRAY);
    }

    private OnClickListener onTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The check moves before the listener hears of it.
            setItemChecked(position);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.OnSelected(position);
            }
        }
    };

    public interface OnItemSelectedListener {
        void OnSelected(int position);
    }
}
