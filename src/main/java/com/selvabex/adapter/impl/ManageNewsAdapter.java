package com.selvabex.adapter.impl;

import android.content.Context;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.tieeryuan.R;

import java.util.List;

/**
 * The news columns an administrator manages, one column name per row (the school columns; see
 * ManageNewsClassAdapter for the class ones).
 */
public class ManageNewsAdapter extends AbstractAdapter<NewsMenu> {

	public ManageNewsAdapter(Context context, List<NewsMenu> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<NewsMenu> list) {
		// Rows show only the column's name; nothing else of the NewsMenu is displayed.
		holder.setText(R.id.menu_item_name, list.get(position).getPrograma_name());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.layout = R.layout.item_news_manage_left_lv;
		// menu_item_name is the only view renderData sets, so it is the only id listed.
		resInfo.initIds = new int[] { R.id.menu_item_name };
		return resInfo;
	}

	/**
	 * Shows these columns instead of the current ones.
	 */
	public void setNews(List<NewsMenu> newsMenuList) {
		notifyDataSetChanged(newsMenuList);
	}
}
