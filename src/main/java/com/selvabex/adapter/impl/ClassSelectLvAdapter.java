/*
 * Lists school grades, each row holding the grade name and a GridView of that grade's classes
 * rendered by ClassSelectGvAdapter. The nested adapter is created once per row view and reused
 * when the row is rebound to another grade.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.ClassSelectActivity;

import java.util.List;

/**
 * 
 * 班級
 * 
 * 
 */

public class ClassSelectLvAdapter extends AbstractAdapter<SchoolGrade> {

	public ClassSelectLvAdapter(Context context, List<SchoolGrade> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<SchoolGrade> list) {
		SchoolGrade schoolGrade = list.get(position);
		GridView gridView = holder.getView(GridView.class, R.id.gridView);
		// A recycled row already has a grid adapter, so it is handed the new grade's class list
		// instead of being replaced.
		if(gridView.getAdapter()!=null){
			ClassSelectGvAdapter adapter = (ClassSelectGvAdapter) gridView.getAdapter();
			adapter.notifyDataSetChanged(schoolGrade.getSchoolClassList());
		}
		else{
			ClassSelectGvAdapter adapter = new ClassSelectGvAdapter(context, schoolGrade.getSchoolClassList());
			gridView.setAdapter(adapter);
			// The context must be a ClassSelectActivity, or the cast throws; the activity becomes
			// the listener for class taps in every grid.
			adapter.setOnAdapterListenner((ClassSelectActivity)context);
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
