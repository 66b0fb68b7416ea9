package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.adapter.base.ViewAdapter;
import com.selvabex.tieeryuan.R;

/**
 * A row of equal-width tab items whose look is driven by a ViewAdapter. The items are the
 * children declared in the layout; without any, itemCount items are inflated from the itemId
 * layout (or plain TextViews when no layout is given). itemSpacing is the gap between items.
 * Tapping an item other than the current one selects it and reports it to the listener;
 * selectItem only changes the selection.
 */
public class MenuLayout extends LinearLayout {

    private static final int DEFAULT_ITEM_COUNT = 2;

    private int itemSpacing = 0;
    private int itemLayoutId = 0;
    private int itemCount = DEFAULT_ITEM_COUNT;
    /**
     * 0 by default, even before any items exist.
     */
    private int curPosition = 0;
    private ViewAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MenuLayout(Context context) {
        super(context);
        // Views built in code never get onFinishInflate; their items are created in setAdapter.
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuLayout);
        itemSpacing = typedArray.getDimensionPixelSize(R.styleable.MenuLayout_itemSpacing, 0);
        itemLayoutId = typedArray.getResourceId(R.styleable.MenuLayout_itemId, 0);
        itemCount = typedArray.getInt(R.styleable.MenuLayout_itemCount, DEFAULT_ITEM_COUNT);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in the layout take precedence; itemCount and itemId are used only when
        // there are none.
        if (getChildCount() == 0) {
            createItems();
        }
        initItems();
    }

    private void createItems() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < itemCount; i++) {
            View item;
            if (itemLayoutId != 0) {
                // Inflated against this parent but not attached; the params passed to addView
                // below replace whatever the inflate produced.
                item = inflater.inflate(itemLayoutId, this, false);
            } else {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item = tv;
            }
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void initItems() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            // The cast holds because children of a LinearLayout carry LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            // Width 0 with weight 1 gives equal widths whatever the content.
            params.width = 0;
            params.weight = 1;
            // Spacing goes only before the items after the first. E.g. 320 px with 3 items and 10
            // px spacing gives each item (320 - 20) / 3 = 100 px.
            params.leftMargin = i == 0 ? 0 : itemSpacing;
            item.setLayoutParams(params);
            item.setOnClickListener(onClickListener);
        }
    }

    /**
     * Lets the adapter set up every item, then shows the current item as selected.
     */
    public void setAdapter(ViewAdapter adapter) {
        this.adapter = adapter;
        // Covers views built in code, where onFinishInflate never runs.
        if (getChildCount() == 0) {
            createItems();
            initItems();
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            // The adapter sets up every item again on each setAdapter call.
            adapter.setViewTag(item);
            adapter.holdProperty(i, item);
        }
        // A position left over from an earlier, longer row falls back to the first item.
        if (curPosition >= count) {
            curPosition = 0;
        }
        refreshSelection();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Selects the item at position without telling the listener; out-of-range positions are
     * ignored.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        curPosition = position;
        refreshSelection();
    }

    private void refreshSelection() {
        // Without an adapter a selection is only recorded; setAdapter shows it later.
        if (adapter == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == curPosition) {
                adapter.selectItem(i, getChildAt(i));
            } else {
                adapter.unSelectItem(i, getChildAt(i));
            }
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            // indexOfChild gives -1 for a view no longer in the row. A tap on the current item
            // does nothing and the listener is not told.
            if (position < 0 || position == curPosition) {
                return;
            }
            // The selection changes before the listener runs, so getCurPosition already reports
            // the new item.
            selectItem(position);
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position, v);
            }
        }
    };

    public interface OnItemClickListener {
        void onClick(int position, View v);
    }
}
