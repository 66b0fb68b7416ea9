/*
 * Shows the chosen SchoolClass entries in a grid, and every cell is styled as selected. Tapping a
 * cell clears that class's selected flag, removes it from the shared Variables.selectedClassList
 * and refreshes the grid.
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

public class SelectedClassAdapter extends AbstractAdapter<SchoolClass> {

	public SelectedClassAdapter(Context context, List<SchoolClass> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<SchoolClass> list) {
		SchoolClass schoolClass = list.get(position);
		TextView tv = holder.getView(TextView.class, R.id.class_tv);
		// The label joins the grade name and the class name with no separator.
		tv.setText(schoolClass.getGradename() + schoolClass.getClassname());
		// The selected background and white text are set on every cell, whatever the class's own
		// flag holds.
		tv.setBackgroundResource(R.drawable.shape_classsel_item_bg_p);
		tv.setTextColor(Color.WHITE);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_class_select_gv;
		resInfo.initIds = new int[] { R.id.class_tv };
		resInfo.listnnerIds = new int[] { R.id.class_tv };
		return resInfo;
	}

	@Override
	public void onInnerClick(View v, int position, List<SchoolClass> list, DataViewHolder holder) {
		SchoolClass schoolClass = list.get(position);
		schoolClass.setSelected(false);
		// The removal uses SchoolClass equality on the shared list; the adapter's own list is not
		// changed here, so the cell goes away on refresh only if both lists are the same
		// collection.
		Variables.selectedClassList.remove(schoolClass);
		notifyDataSetChanged();
		super.onInnerClick(v, position, list, holder);
	}
}
