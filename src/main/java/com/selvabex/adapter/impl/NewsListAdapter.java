package com.selvabex.adapter.impl;

import android.content.Context;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.SchoolNews;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * News of one column: title, summary and publishing date per row.
 */
public class NewsListAdapter extends AbstractAdapter<SchoolNews> {

	public NewsListAdapter(Context context, List<SchoolNews> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<SchoolNews> list) {
		SchoolNews schoolNews = list.get(position);
		holder.setText(R.id.news_title, schoolNews.getNewslist_head());
		holder.setText(R.id.news_content, schoolNews.getNewslist_point());
		holder.setText(R.id.news_date, getDate(schoolNews.getNewslist_time()));
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_news_listview;
		resInfo.initIds = new int[] { R.id.news_title, R.id.news_content, R.id.news_date };
		return resInfo;
	}

	/**
	 * The day part of "yyyy-MM-dd HH:mm:ss"; other text is shown as it is.
	 */
	private String getDate(String time) {
		// A missing time leaves the date view empty instead of failing.
		if (time == null) {
			return "";
		}
		int space = time.indexOf(' ');
		// The test is space > 0, not >= 0, so text with no space, or text starting with one, is
		// shown whole rather than cut to nothing.
		return space > 0 ? time.substring(0, space) : time;
	}
}
