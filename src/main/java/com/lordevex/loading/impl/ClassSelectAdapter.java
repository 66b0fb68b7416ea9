/*
 * List adapter that shows each ClassInfo as one text row, using the item_class_select layout.
 */
package com.lordevex.loading.impl;

import android.content.Context;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.ClassInfo;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class ClassSelectAdapter extends AbstractAdapter<ClassInfo>{

	public ClassSelectAdapter(Context context, List<ClassInfo> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<ClassInfo> list) {
		ClassInfo classInfo = list.get(position);
		// Grade and class names are joined with no separator, so "Grade 3" and "Class 2" show as
		// "Grade 3Class 2".
		holder.setText(R.id.class_item_tv, classInfo.getGradename()+classInfo.getClassname());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo=new ResInfo();
		resInfo.layout=R.layout.item_class_select;
		resInfo.initIds=new int[]{R.id.class_item_tv};
		return resInfo;
	}

}
