/*
 * Renders BoxLetter rows showing message and reply text, a status line, and a menu under the row
 * that is open for at most one row. renderData styles the row from the status string. It then
 * expands or collapses the menu by comparing the position with mPosition. setPosition toggles that
 * index, and the change shows on the next render. The menu height is measured on the first render
 * and cached, so collapsed rows can hide the menu with a matching negative bottom margin.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.BoxLetter;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class ManageBoxAdapter extends AbstractAdapter<BoxLetter> {
    /**
     * -1 means no row's menu is open.
     */
    private int mPosition = -1;
    /**
     * Stays -1 until the first renderData; after that nothing in this class resets it.
     */
    private int mHeight = -1;
    private int mScreenWidth;

    public ManageBoxAdapter(Context context, List<BoxLetter> dataList) {
        super(context, dataList);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void renderData(int position, DataViewHolder holder, List<BoxLetter> dataList) {
        BoxLetter boxLetter = dataList.get(position);
        TextView words_content = holder.getView(TextView.class, R.id.words_content);
        TextView reply_content = holder.getView(TextView.class, R.id.reply_content);
        TextView status_tv = holder.getView(TextView.class, R.id.status_tv);
        TextView release_tv = holder.getView(TextView.class, R.id.release_tv);

        words_content.setText("留言内容:" + boxLetter.getWords_content());
        reply_content.setText("校长回复:" + boxLetter.getReply_content());
        //0:禁止发布 1:发布
        if (boxLetter.getStatus().equals("0")) {
            words_content.setTextColor(Color.GRAY);
            reply_content.setTextColor(Color.GRAY);
            status_tv.setText("当前状态:禁止");
            release_tv.setText("发布");
        } else {
            words_content.setTextColor(Color.BLACK);
            reply_content.setTextColor(Color.BLACK);
            status_tv.setText("当前状态:发布");
            release_tv.setText("禁止");
        }
        final LinearLayout pull_menu_lila = holder.getView(LinearLayout.class, R.id.pull_menu);
        // Measured once at full screen width with an UNSPECIFIED height, then cached for all rows.
        if (mHeight < 0) {
            /**
             * View.MeasureSpec.EXACTLY：【 match_parent ， 精确值】
             * View.MeasureSpec.AT_MOST：【 wrap_content 】
             * View.MeasureSpec.UNSPECIFIED
             */
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY);
            pull_menu_lila.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            mHeight = pull_menu_lila.getMeasuredHeight();
        }


        // The cast requires the menu's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pull_menu_lila.getLayoutParams();

        if (mPosition == position) {//选中
            layoutParams.bottomMargin = 0;
            pull_menu_lila.setVisibility(View.VISIBLE);
        } else {
            // Example: with mHeight 96 the margin becomes -96, offsetting the menu's own height;
            // the view is also set to GONE.
            layoutParams.bottomMargin = -mHeight;
            pull_menu_lila.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle rule: setPosition(2) from -1 opens row 2, a second setPosition(2) closes it, and
     * setPosition(4) moves the open menu to row 4.
     */
    public void setPosition(int position) {
        if (position == mPosition) {
            mPosition = -1;
        } else {
            mPosition = position;
        }
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_manage_box_lv;
        // reply_tv, release_tv and delete_tv appear here and in listnnerIds; the other ids are
        // only looked up.
        resInfo.initIds = new int[]{R.id.words_content, R.id.reply_content, R.id.status_tv, R.id.reply_tv, R.id.release_tv, R.id.delete_tv, R.id.pull_menu};

        resInfo.listnnerIds = new int[]{R.id.reply_tv, R.id.release_tv, R.id.delete_tv};
        return resInfo;
    }
}
