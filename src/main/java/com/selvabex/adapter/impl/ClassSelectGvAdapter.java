/*
 * Shows school classes as grid cells that switch between a selected and an unselected look when
 * tapped. Selection is kept in two places that onInnerClick updates together. One is each
 * SchoolClass's selected flag, which renderData reads to redraw a cell; the other is the shared
 * Variables.selectedClassList.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SchoolClass;
import com.selvabex.data.Variables;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * 班级
 */
public class ClassSelectGvAdapter extends AbstractAdapter<SchoolClass> {

	public ClassSelectGvAdapter(Context context, List<SchoolClass> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder,List<SchoolClass> list) {
		SchoolClass schoolClass = list.get(position);
		TextView tv = holder.getView(TextView.class, R.id.class_tv);
		tv.setText(schoolClass.getClassname());
		if(schoolClass.isSelected()){
			tv.setBackgroundResource(R.drawable.shape_classsel_item_bg_p);
			tv.setTextColor(Color.WHITE);
		}
		else{
			tv.setBackgroundResource(R.drawable.shape_classsel_item_bg);
			tv.setTextColor(Color.BLACK);
		}
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_class_select_gv;
		resInfo.initIds = new int[]{R.id.class_tv};
		resInfo.listnnerIds = new int[]{R.id.class_tv};
		return resInfo;
	}
	
	@Override
	public void onInnerClick(View v, int position, List<SchoolClass> list, DataViewHolder holder) {
		TextView tv = (TextView) v;
		SchoolClass schoolClass = list.get(position);
		// Flips the flag and restyles the tapped view directly instead of rebinding the row. The
		// class is removed from or added to Variables.selectedClassList in step with the flag, so
		// list and flags stay in agreement as long as they started out that way.
		if(schoolClass.isSelected()){
			tv.setBackgroundResource(R.drawable.shape_classsel_item_bg);
			tv.setTextColor(Color.BLACK);
			schoolClass.setSelected(false);
			Variables.selectedClassList.remove(schoolClass);
		}
		else{
			tv.setBackgroundResource(R.drawable.shape_classsel_item_bg_p);
			tv.setTextColor(Color.WHITE);
			schoolClass.setSelected(true);
			Variables.selectedClassList.add(schoolClass);
		}
		
		// The base call runs after the state change, so whatever it passes the click on to sees
		// the new selection.
		super.onInnerClick(v, position, list, holder);
	}
	
}
