/*
 * Renders Comment rows with a column name, review status, time and content, plus a per-row menu
 * governed by two pieces of state. While myIsSelected is true, which it is from construction,
 * every menu is hidden and nothing is measured. Once it is false, the row at mPosition shows its
 * menu and the others collapse by a negative margin equal to the cached height. setMyIsSelected
 * clears both the open row and the cached height. Switching modes therefore starts fully collapsed
 * and measures again on the next render.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.Comment;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class ManageCommentAdapter extends AbstractAdapter<Comment> {
    /**
     * Starts true, so menus stay hidden until setMyIsSelected(false) is called.
     */
    private boolean myIsSelected = true;
    private int base_color;
    private int forbid_color;
    private int mPosition = -1;
    private int mHeight = -1;
    private int mScreenWidth;

    public ManageCommentAdapter(Context context, List<Comment> dataList) {
        super(context, dataList);

        Resources resources = context.getResources();
        base_color = resources.getColor(R.color.base_color);
        // Fixed at red rather than read from resources like base_color.
        forbid_color = Color.RED;
        mScreenWidth = resources.getDisplayMetrics().widthPixels;
    }


    @Override
    public void renderData(int position, DataViewHolder holder, List<Comment> dataList) {
        Comment comment = dataList.get(position);

        String menuName = comment.getTitle();
        String status = comment.getStatus();
        TextView news_menu_name = holder.getView(TextView.class, R.id.news_menu_name);
        TextView comment_state = holder.getView(TextView.class, R.id.comment_state);
        TextView release_tv = holder.getView(TextView.class, R.id.release_tv);
        LinearLayout pull_menu_lila = holder.getView(LinearLayout.class, R.id.pull_menu_lila);

        // TextUtils.isEmpty is true for both null and an empty title, and either case shows the
        // fallback label.
        if (TextUtils.isEmpty(menuName)) {
            news_menu_name.setText("未知栏目");
        } else {
            news_menu_name.setText(menuName);
        }
        // "0" shows the pending text in red with "发布" on the action; "1" shows the passed text in
        // base color with "禁止". Any other status leaves these three views unchanged.
        if (status.equals("0")) {//禁止
            comment_state.setText("评论状态:等待审核...");
            comment_state.setTextColor(forbid_color);
            release_tv.setText("发布");
        } else if (status.equals("1")) {//发布
            comment_state.setText("评论状态:已通过");
            comment_state.setTextColor(base_color);
            release_tv.setText("禁止");
        }

        holder.getView(TextView.class, R.id.comment_time).setText(comment.getDate());
        holder.getView(TextView.class, R.id.comment_content).setText(comment.getComment_content());


        if (myIsSelected) {
            pull_menu_lila.setVisibility(View.GONE);
        } else {
            // Measuring happens only on this branch, so no height is taken while menus are hidden.
            initHeightIfNeed(pull_menu_lila);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pull_menu_lila.getLayoutParams();
            if (mPosition == position) {//选中
                layoutParams.bottomMargin = 0;
                pull_menu_lila.setVisibility(View.VISIBLE);
            } else {
                // Example: a cached height of 110 gives bottomMargin -110 on every row except the
                // open one.
                layoutParams.bottomMargin = -mHeight;
                pull_menu_lila.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Measures the menu at full screen width with an UNSPECIFIED height and caches the height; it
     * runs only while mHeight is -1.
     */
    private void initHeightIfNeed(ViewGroup pull_menu_lila) {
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
    }

    /**
     * Example: with mPosition 3, setPosition(3) sets it to -1 and setPosition(7) sets it to 7; the
     * menus update on the next render.
     */
    public void setPosition(int position) {
        if (position == mPosition) {//点击选中相同position,将可见menu隐藏
            mPosition = -1;
        } else {
            mPosition = position;
        }
    }

    public void setMyIsSelected(boolean isMyFragment) {
        // Clearing the height forces a fresh measurement the next time a menu is rendered while
        // myIsSelected is false.
        mHeight = -1;
        mPosition = -1;
        myIsSelected = isMyFragment;
    }


    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_manage_comment_lv;
        resInfo.initIds = new int[]{R.id.news_menu_name, R.id.comment_state, R.id.comment_time, R.id.comment_content
                , R.id.preview_tv, R.id.release_tv, R.id.delete_tv, R.id.pull_menu_lila};
        // The three action ids are the only listener ids; the text views and pull_menu_lila are
        // only looked up.
        resInfo.listnnerIds = new int[]{R.id.preview_tv, R.id.release_tv, R.id.delete_tv};

        return resInfo;
    }
}
