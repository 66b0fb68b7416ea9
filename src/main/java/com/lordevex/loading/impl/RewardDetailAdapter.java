/*
 * List adapter for star reward records: each row shows a date, a reason and a star count drawn by
 * a StarView. A line above each row is hidden on the first row.
 */
package com.lordevex.loading.impl;

import android.content.Context;
import android.view.View;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.classes.Star;
import com.selvabex.ui.activity.classes.TriangleDrawable;
import com.selvabex.ui.view.StarView;

import java.util.List;

public class RewardDetailAdapter extends AbstractAdapter<Star>{

	public RewardDetailAdapter(Context context, List<Star> list) {
		super(context, list);
	}

	@Override
	protected void onceInit(int position, DataViewHolder holder, final List<Star> list) {
		// Gives triangel_view a new TriangleDrawable background; position and list are not used
		// here.
		holder.getView(View.class, R.id.triangel_view).setBackgroundDrawable(new TriangleDrawable());
	}
	
	@Override
	public void renderData(int position, DataViewHolder holder, List<Star> list) {
		Star star=list.get(position);
		holder.setText(R.id.date, star.getTime());
		holder.setText(R.id.content, star.getReason());
		StarView starView=holder.getView(StarView.class, R.id.starView);
		// The star count is stored as a string. Null or non-numeric text throws
		// NumberFormatException.
		starView.setStarNum(Integer.parseInt(star.getStar()));
		// INVISIBLE, not GONE, keeps the top line's space on the first row so rows stay aligned.
		holder.setVisible(R.id.top_line, position==0?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo=new ResInfo();
		resInfo.layout=R.layout.item_reward_detail;
		resInfo.initIds=new int[]{R.id.date,R.id.starView,R.id.content,R.id.top_line,R.id.triangel_view};
		return resInfo;
	}

}
