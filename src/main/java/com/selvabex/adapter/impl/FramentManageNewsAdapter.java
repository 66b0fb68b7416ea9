/*
 * Renders AdminNews rows whose look depends on a status string, each with a collapsible menu
 * beneath it that is open for at most one row. renderData sets the title, date and status styling.
 * It then opens or collapses the menu by comparing the row with mPosition. setPosition toggles
 * that index, and the change shows only on the next render. The menu height is measured on the
 * first render and reused as the negative bottom margin that hides the menu.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.AdminNews;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.view.DrawableTextView;

import java.util.List;

public class FramentManageNewsAdapter extends AbstractAdapter<AdminNews> {
    /**
     * Index of the row whose menu is open; -1 means none.
     */
    private int mPosition = -1;
    /**
     * -1 until the first render measures the menu; afterwards it holds that one height for every
     * row.
     */
    private int mHeight = -1;
    /**
     * Read once in the constructor and not refreshed later.
     */
    private int mScreenWidth;

    public FramentManageNewsAdapter(Context context, List<AdminNews> dataList) {
        super(context, dataList);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void renderData(int position, DataViewHolder holder, List<AdminNews> dataList) {
        AdminNews adminNews = dataList.get(position);
        DrawableTextView title_tv = holder.getView(DrawableTextView.class, R.id.news_title);
        TextView forbid_tv = holder.getView(TextView.class, R.id.forbid_tv);
        title_tv.setText(adminNews.getTitle());
        holder.getView(TextView.class, R.id.news_time).setText(dataList.get(position).getDate());
        // Status "0" gets the forbid icon, a gray title and "发布" on forbid_tv; "1" gets the
        // release icon, a black title and "禁止"; any other value changes none of these three views.
        if (adminNews.getStatus().equals("0")) {//禁止
            title_tv.setDrawableLeft(R.drawable.news_forbid);//禁止图标
            title_tv.setTextColor(Color.GRAY);
            forbid_tv.setText("发布");

        } else if (adminNews.getStatus().equals("1")) {//发布
            title_tv.setDrawableLeft(R.drawable.news_release);//发布图标
            title_tv.setTextColor(Color.BLACK);
            forbid_tv.setText("禁止");
        }

        final LinearLayout pull_menu_lila = holder.getView(LinearLayout.class, R.id.pull_menu_lila);
        // The menu is measured at full screen width with an UNSPECIFIED height, so it reports its
        // natural height.
        if (mHeight < 0) {
            /**
             * View.MeasureSpec.EXACTLY：【 match_parent ， 精确值】
             * View.MeasureSpec.AT_MOST：【 wrap_content 】
             * View.MeasureSpec.UNSPECIFIED
             */
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY);
            pull_menu_lila.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            // Every later row reuses this first measurement, because the branch runs only while
            // mHeight is negative.
            mHeight = pull_menu_lila.getMeasuredHeight();
        }


        // The cast requires the menu's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pull_menu_lila.getLayoutParams();

        if (mPosition == position) {//选中
            layoutParams.bottomMargin = 0;
            pull_menu_lila.setVisibility(View.VISIBLE);
        } else {
            // Example: a measured height of 120 px gives a bottom margin of -120, cancelling the
            // menu's own height; the view is also set to GONE.
            layoutParams.bottomMargin = -mHeight;
            pull_menu_lila.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the open row: with mPosition -1, setPosition(3) opens row 3, calling setPosition(3)
     * again closes it, and setPosition(5) moves the open menu to row 5.
     */
    public void setPosition(int position) {
        if (position == mPosition){
            mPosition = -1;
        }else {
            mPosition = position;
        }
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_news_manage_frag_lv;
        resInfo.initIds = new int[]{R.id.news_title, R.id.news_time, R.id.preview_tv, R.id.forbid_tv,
                R.id.delete_tv, R.id.pull_menu_lila};

        // These three ids also appear in initIds; the date, title and menu container are only
        // looked up.
        resInfo.listnnerIds = new int[]{R.id.preview_tv, R.id.forbid_tv, R.id.delete_tv};
        return resInfo;
    }
}
