/*
 * Renders HomeWork rows with a title, class name, time and status label. The two label colors are
 * resolved from resources once in the constructor, so renderData only chooses between them.
 * getResInfo names the row layout and the four views to look up, and sets no listener ids.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.HomeWork;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class HomeworkAdapter extends AbstractAdapter<HomeWork> {
    private int base_color;
    private int orange;

    public HomeworkAdapter(Context context, List<HomeWork> dataList) {
        super(context, dataList);

        Resources resources = context.getResources();
        base_color = resources.getColor(R.color.base_color);
        orange = resources.getColor(R.color.orange);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, List<HomeWork> dataList) {

        HomeWork homeWork = dataList.get(position);
        TextView course_name = holder.getView(TextView.class, R.id.course_name);
        course_name.setText(homeWork.getTitle());

        TextView state_tv = holder.getView(TextView.class, R.id.state_tv);
        // Only the exact string "是" counts as published and uses the base color; every other value
        // shows the pending label in orange. Both the text and the color are therefore set on
        // every render.
        if (homeWork.getIssumbit().equals("是")) {
            state_tv.setText("已发布");
            state_tv.setTextColor(base_color);
        }else {
            state_tv.setText("待审核");
            state_tv.setTextColor(orange);
        }
        holder.getView(TextView.class, R.id.class_name).setText(homeWork.getClassname());
        holder.getView(TextView.class,R.id.date).setText(homeWork.getTime());
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_homework_lv;
        resInfo.initIds = new int[]{R.id.course_name, R.id.state_tv, R.id.class_name, R.id.date};
        return resInfo;
    }
}
