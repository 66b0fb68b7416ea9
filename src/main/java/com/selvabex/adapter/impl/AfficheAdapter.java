/*
 * Binds SchoolNews notices to rows of item_affiche_lv for the AbstractAdapter base: getResInfo
 * names the layout and the view ids the holder looks up, and renderData fills the title, summary
 * and shortened date for a position.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SchoolNews;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * 
 * 通知
 * 
 * 
 */

public class AfficheAdapter extends AbstractAdapter<SchoolNews> {
	

	public AfficheAdapter(Context context, List<SchoolNews> list) {
		super(context, list);
		
	}

	@Override
	public void renderData(int position, DataViewHolder holder,
			List<SchoolNews> list) {
		SchoolNews schoolNews = list.get(position);
		holder.getView(TextView.class, R.id.affiche_title).setText(schoolNews.getNewslist_head());
		holder.getView(TextView.class, R.id.affiche_content).setText(schoolNews.getNewslist_point());
		holder.getView(TextView.class, R.id.affiche_date).setText(changeDate(schoolNews.getNewslist_time()));
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_affiche_lv;
		// affiche_lila is looked up with the others even though renderData does not set it.
		resInfo.initIds = new int[]{R.id.affiche_title, R.id.affiche_content, R.id.affiche_date, R.id.affiche_lila};
		return resInfo;
	}
	
	/**
	 * Keeps the text before the first space, e.g. "a b" gives "a"; a value with no space comes
	 * back whole.
	 */
	private String changeDate(String date) {
		String[] split = date.split(" ");
		return split[0];
	}


}
