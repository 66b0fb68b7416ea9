/*
 * List adapter for picking students: each row shows a name and a tick that is visible when the
 * student is selected. It records the tick view of each rendered position, so getTickView lets
 * callers change a tick without a full re-render.
 */
package com.lordevex.loading.impl;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.classes.Student;

import java.util.List;

public class StudentsAdapter extends AbstractAdapter<Student> {
	private SparseArray<View> viewArray = new SparseArray<View>();

	public StudentsAdapter(Context context, List<Student> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<Student> list) {
		Student stu = list.get(position);
		holder.setText(R.id.name, stu.getName());
		holder.setVisible(R.id.tick, stu.isSelect()?View.VISIBLE:View.GONE);
		// The entry for a position is overwritten each time that position renders. Because rows
		// are reused, a stored view may since have been bound to another position.
		viewArray.put(position, holder.getView(View.class, R.id.tick));
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo res = new ResInfo();
		res.layout = R.layout.item_students_select;
		res.initIds = new int[] { R.id.name, R.id.tick };
		return res;
	}

	public View getTickView(int position) {
		// Returns null for a position that has never been rendered.
		return viewArray.get(position);
	}
}
