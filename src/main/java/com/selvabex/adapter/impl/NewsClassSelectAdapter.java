/*
 * Renders one row per SchoolGrade: the grade name, plus a GridView of that grade's classes driven
 * by a nested ClassSelectGvAdapter. The first render of a row view creates that grid adapter and
 * attaches the click listener. Later renders of the same view only swap in the current grade's
 * class list, so the listener set at creation is kept.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SchoolClass;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class NewsClassSelectAdapter extends AbstractAdapter<SchoolGrade> {

    /**
     * Null when the two-argument constructor is used, and the grid adapters then receive null as
     * their listener.
     */
    private OnAdapterListenner<SchoolClass> mOnAdapterListenner;

    public NewsClassSelectAdapter(Context context, List<SchoolGrade> dataList, AbstractAdapter.OnAdapterListenner<SchoolClass> onAdapterListenner) {
        super(context, dataList);
        mOnAdapterListenner = onAdapterListenner;
    }
    public NewsClassSelectAdapter(Context context, List<SchoolGrade> dataList) {
        super(context, dataList);
    }
    @Override
    public void renderData(int position, DataViewHolder holder, List<SchoolGrade> dataList) {
        SchoolGrade schoolGrade = dataList.get(position);
        GridView gridView = holder.getView(GridView.class, R.id.gridView);
        // An adapter already on the grid means this row view was rendered before; the cast expects
        // that adapter to be a ClassSelectGvAdapter.
        if (gridView.getAdapter() != null) {
            ClassSelectGvAdapter classSelectGvAdapter = (ClassSelectGvAdapter) gridView.getAdapter();
            classSelectGvAdapter.notifyDataSetChanged(schoolGrade.getSchoolClassList());
        }else {
            // context is the field inherited from AbstractAdapter.
            ClassSelectGvAdapter classSelectGvAdapter = new ClassSelectGvAdapter(context, schoolGrade.getSchoolClassList());
            gridView.setAdapter(classSelectGvAdapter);
            classSelectGvAdapter.setOnAdapterListenner(mOnAdapterListenner);
        }
        holder.getView(TextView.class, R.id.grade_tv).setText(schoolGrade.getGradename());
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_class_select_lv;
        resInfo.initIds = new int[]{R.id.grade_tv, R.id.gridView};
        return resInfo;
    }
}
