/*
 * Styles a two-tab header of TextViews labelled "校园新闻" and "班级新闻". holdProperty gives the initial
 * look, with tab 0 shown as selected. selectItem and unSelectItem then move a tab between
 * base-color text on a transparent background and white text on that tab's own shaped background.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selvabex.adapter.base.ViewAdapter;
import com.selvabex.tieeryuan.R;

public class NewsMenuAdapter implements ViewAdapter {
    /**
     * Both arrays are read by position, so positions outside 0 and 1 make the lookup throw, in
     * holdProperty through titles and in unSelectItem through bgIds.
     */
    private static final String[] titles = new String[]
            {
                "校园新闻",
                "班级新闻",
            };
    private static final int[] bgIds =
            {
                    R.drawable.shape_head_item_left_bg,
                    R.drawable.shape_head_item_right_bg,
            };
    private int base_color;
    public NewsMenuAdapter(Context context) {
        base_color = context.getResources().getColor(R.color.base_color);
    }
    @Override
    public void holdProperty(int position, View view) {
        TextView tv = (TextView) view;
        tv.setText(titles[position]);
        switch (position) {
            case 0:
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(base_color);
                break;
            case 1:
                // Only the background is set for tab 1, so its text keeps the view's existing
                // color until unSelectItem makes it white.
                tv.setBackgroundResource(bgIds[position]);
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewTag(View view) {

    }

    @Override
    public void selectItem(int position, View view) {
        TextView tv = (TextView) view;
        tv.setTextColor(base_color);
        tv.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void unSelectItem(int position, View view) {
        TextView tv = (TextView) view;
        tv.setTextColor(Color.WHITE);
        // bgIds[0] and bgIds[1] are separate left and right shapes, so each tab gets back its own
        // outline when deselected.
        tv.setBackgroundResource(bgIds[position]);
    }
}
