/*
 * Backs a swipeable list of admin news items: generateView inflates each row and fillValues binds
 * an AdminNews entry to it, colouring the title and time and labelling a status button from the
 * entry's status. The owner reacts through the two click interfaces. The status button reports its
 * position through NewsAdapteronClick.num and the other button through
 * NewsAdapterDeleteonClick.delete, and each then closes that row's swipe layout. Data comes in
 * through setAdminNewsList, which replaces the held list and refreshes the views; positions passed
 * to the callbacks index that list.
 */
package com.selvabex.adapter.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvabex.beans.AdminNews;
import com.selvabex.c.swipe.SimpleSwipeListener;
import com.selvabex.c.swipe.SwipeLayout;
import com.selvabex.c.swipe.adapters.BaseSwipeAdapter;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.AdminNewsListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage list dapter text message
 *
 */
@SuppressLint("ResourceAsColor")
public class AdminNewListAdapter extends BaseSwipeAdapter {

	private LayoutInflater minflater;
	private NewsAdapterDeleteonClick viewDeleteonClick;
	private NewsAdapteronClick viewonClick;

	private Context context;
	/**
	 * Hex colour put into an HTML font tag for rows whose status is "0"; blue below is used for
	 * every other status.
	 */
	private String gray = "#a3a3a3";
	private String blue = "#087FD1";
	/**
	 * Starts empty so getCount returns 0 before setAdminNewsList is called.
	 */
	private List<AdminNews> adminNewsList = new ArrayList<AdminNews>();
	private AdminNewsListActivity mactivity;
	/**
	 * Holds only the swipe layout from the latest generateView call; the click handlers in
	 * fillValues close the row's own.
	 */
	private SwipeLayout swipeLayout;

	public AdminNewListAdapter(Context context) {
		this.context = context;
		minflater = LayoutInflater.from(context);
	}

	public void setViewonClick(NewsAdapteronClick viewonClick) {
		this.viewonClick = viewonClick;
	}
	
	public void setNewsAdapterDeleteonClick(
			NewsAdapterDeleteonClick viewDeleteonClick) {
		this.viewDeleteonClick = viewDeleteonClick;
	}

	public void setAdminNewsList(List<AdminNews> adminNewsList) {
		// Keeps the caller's list itself, not a copy, so later changes to it show up after the
		// next refresh.
		this.adminNewsList = adminNewsList;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return adminNewsList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself rather than the AdminNews at that position.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same id; generateView and fillValues both look the swipe layout up
		// through this method.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		Log.e("zxx", "position----:" + position);
		adminNewsList.get(position).getId();

		// Inflates without attaching, since the list view adds the returned row itself.
		View convertView = minflater.inflate(R.layout.admin_news_msg_item,
				parent, false);
		swipeLayout = (SwipeLayout)  convertView.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}
		});

		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {

			}
		});
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final String title = adminNewsList.get(position).getTitle();
		final String time = adminNewsList.get(position).getDate();
		String status;
		// Status "0" gives the label 发布; any other value gives 禁止, and the check at the colour
		// step below compares against that label.
		if (adminNewsList.get(position).getStatus().equals("0")) {
			status = "发布";
		} else
			status = "禁止";
		// A new holder is built and stored as the tag on every bind; nothing in this class reads
		// the tag back.
		ViewHolder viewholder = new ViewHolder();
		viewholder.title = (TextView) convertView.findViewById(R.id.item_title);
		viewholder.time = (TextView) convertView.findViewById(R.id.item_time);
		viewholder.yes = (TextView) convertView.findViewById(R.id.yes);
		viewholder.no = (TextView) convertView.findViewById(R.id.no);
		final SwipeLayout rowSwipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));


		convertView.setTag(viewholder);

		// Rows labelled 发布 get gray text and a green status button; all others get blue text and
		// an orange button.
		if (status.equals("发布")) {
			viewholder.title.setText(Html.fromHtml("<font color=" + gray
					+ " >" + title + "</font>"));
			viewholder.time.setText(Html.fromHtml("<font color=" + gray
					+ " >" + time + "</font>"));
			viewholder.no.setBackgroundResource(R.color.green);
		} else {
			viewholder.no.setBackgroundResource(R.color.orange);
			viewholder.title.setText(Html.fromHtml("<font color=" + blue
					+ " >" + title + "</font>"));
			viewholder.time.setText(Html.fromHtml("<font color=" + blue
					+ " >" + time + "</font>"));
		}

		viewholder.no.setText(status);



		// The position is captured per bind, so the callback reports the row index in
		// adminNewsList as of the last fillValues for this view.
		viewholder.no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (viewonClick != null) {
					viewonClick.num(position);
				}
				// Closes this row's own layout, found in fillValues, rather than the swipeLayout
				// field, which may belong to a different row.
				rowSwipeLayout.close();
			}
		});



		viewholder.yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (viewDeleteonClick != null) {
					viewDeleteonClick.delete(position);
				}
				rowSwipeLayout.close();
			}
		});
	}


	class ViewHolder

	{
		public TextView title, time, no, yes;
	}


	public interface NewsAdapteronClick {
		public void num(int pasition);
	}

	public interface NewsAdapterDeleteonClick {
		public void delete(int pasition);
	}

}
