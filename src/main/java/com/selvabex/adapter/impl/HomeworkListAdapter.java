/*
 * Renders HomeWork rows showing a title and class name, and marks whether answering is allowed. An
 * allowed row shows a permit icon with dark text; any other row hides the icon and uses light gray
 * text. Both branches set the icon's visibility and both text colors, so each render fully resets
 * that styling.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.HomeWork;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class HomeworkListAdapter extends AbstractAdapter<HomeWork> {

    public HomeworkListAdapter(Context context, List<HomeWork> dataList) {
        super(context, dataList);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, List<HomeWork> dataList) {
        HomeWork homework = dataList.get(position);
        TextView course_name = holder.getView(TextView.class, R.id.course_name);
        TextView admin_name = holder.getView(TextView.class, R.id.admin_name);

        ImageView permit_iv = holder.getView(ImageView.class, R.id.permit_iv);
        course_name.setText(homework.getTitle());
        admin_name.setText(homework.getClassname());

        if (homework.getIssumbit().equals("是")) {//允许作答
            permit_iv.setVisibility(View.VISIBLE);
            // parseColor runs on every render; "#444444" is the darker shade for allowed rows and
            // "#a3a3a3" the lighter one for the rest.
            course_name.setTextColor(Color.parseColor("#444444"));
            admin_name.setTextColor(Color.parseColor("#444444"));
        } else {//不允许
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            permit_iv.setVisibility(View.INVISIBLE);
            course_name.setTextColor(Color.parseColor("#a3a3a3"));
            admin_name.setTextColor(Color.parseColor("#a3a3a3"));
        }
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_homework_list;
        resInfo.initIds = new int[]{R.id.course_name, R.id.admin_name, R.id.permit_iv};
        return resInfo;
    }
}
