/*
 * Shows the user's favorite news in a pull-to-refresh scroll view holding a swipe list, paged ten
 * at a time through the "getfav" service. Every request runs as a named ParamsTask, and its result
 * comes back to onSuccess or onError, which branch on that name. isRefreshing lets only one
 * refresh, load-more or delete chain run at a time. A delete first asks "isfav" for the favorite
 * id of the row's news, then sends "delfav" with that id and removes the row. Tapping a row opens
 * NewsDetailActivity with the news id and URL.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.roamer.slidelistview.SlideListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.FavSlideAdapter;
import com.selvabex.beans.Favorite;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class FavoriteNewsActivity extends PullToRefreshActivity implements
		View.OnClickListener {

	private static final String TAG = FavoriteNewsActivity.class
			.getSimpleName();

	private ImageView back;
	private TextView head_title;
	private PullToRefreshScrollView fav_news_scroll;
	private SlideListView slide_lv;
	private FavSlideAdapter adapter;
	private List<Favorite> favList = new ArrayList<Favorite>();
	/**
	 * Read once when the activity object is built, so Variables.userInfo must already be set by
	 * then.
	 */
	private String session_key = Variables.userInfo.getSession_key();
	/**
	 * Index of the most recently requested page; oldPage holds the page of the last successful
	 * load.
	 */
	private int page = 0;
	private final int size = 10;
	private String getFav = "getfav";
	private String delFav = "delfav";
	private String isFav = "isfav";
	private WcfTask deleteTask;
	private int delPosition;
	private int oldPage;
	private boolean isRefreshing;
	private WcfTask isFavTask;
	private WcfTask refreshTask;
	private WcfTask loadMoreTask;
	/**
	 * Starts the delete chain for the tapped row and ignores taps while any request is in flight.
	 * delPosition remembers which row to drop when "delfav" succeeds, and the row is read from
	 * favList rather than from the list passed in.
	 */
	private FavSlideAdapter.OnAdapterListenner onAdapterListenner = new FavSlideAdapter.OnAdapterListenner() {

		@Override
		public void onAdapterClick(View v, int position,
				List<Favorite> favorites) {
			if(!isRefreshing){
				delPosition = position;
				isRefreshing = true;
				Object[] params = { session_key, favList.get(position).getNewsId() };
				isFavTask = new ParamsTask(params, isFav, "isFavTask");
				execute(isFavTask);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle b = new Bundle();
			b.putString("newsId", favList.get(position).getNewsId());
			b.putString("newsUrl", favList.get(position).getUrl());
			Intent intent = new Intent(FavoriteNewsActivity.this,
					NewsDetailActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			if (!isRefreshing) {
				refresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			if (!isRefreshing) {
				loadMore();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_news);
		initViews();
		initWcf();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume resets the scroll view and puts it back into the refreshing state, which
		// goes through the pull-down listener to reload page 0.
		setRefreshing();
	}

	private void setRefreshing() {
		fav_news_scroll.onRefreshComplete();
		fav_news_scroll.setRefreshing();
	}

	private void initWcf() {
		// Built once with page 0, so every refresh reuses these params however far the user has
		// paged.
		Object[] params = { session_key, page, size };
		refreshTask = new ParamsTask(params, getFav, "refreshTask");
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_image);
		head_title = (TextView) findViewById(R.id.head_title);
		fav_news_scroll = (PullToRefreshScrollView) findViewById(R.id.fav_news_scroll);
		slide_lv = (SlideListView) findViewById(R.id.slide_lv);
		adapter = new FavSlideAdapter(FavoriteNewsActivity.this, favList);
		slide_lv.setAdapter(adapter);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("我的收藏");
		back.setOnClickListener(this);
		adapter.setOnAdapterListenner(onAdapterListenner);
		fav_news_scroll.setOnRefreshListener(onRefreshListener);
		slide_lv.setOnItemClickListener(onItemClickListener);
	}

	private void refresh() {
		page = 0;
		isRefreshing = true;
		execute(refreshTask);
	}

	private void loadMore() {
		isRefreshing = true;
		// The page is advanced before the request is sent; on failure, onError rolls it back to
		// oldPage.
		page++;
		Object[] params = { session_key, page, size };
		loadMoreTask = new ParamsTask(params, getFav, "loadMoreTask");
		execute(loadMoreTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;

		default:
			break;
		}
	}

	private void delete(String delId) {
		Object[] params = { session_key, delId };
		deleteTask = new ParamsTask(params, delFav, "deleteTask");
		execute(deleteTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String taskName = wcfTask.getName();
		// Delete results fall through to the shared tail so the list redraws after removal; a
		// successful isfav returns early and keeps isRefreshing set until the delete finishes.
		if (taskName.equals("deleteTask") || taskName.equals("isFavTask")) {
			if (taskName.equals("deleteTask")) {
				if (JsonParser.isSuccess(result)) {
					toastShow("删除成功");
					favList.remove(delPosition);
				} else {
					toastShow("删除失败");
				}
			}else if (taskName.equals("isFavTask")) {
				if (JsonParser.isSuccess(result)) {
					delete(JsonParser.getFavId(result));
					return false;
				}else {
					toastShow("删除失败");
				}
			}
		} else {
			PullToRefreshBase.Mode mode;
			// params[1] is the page this request asked for, kept as the last good page. Example:
			// after pages 0 and 1 have loaded, a failure on page 2 sets page back to 1, so the
			// next pull-up asks for page 2 again.
			oldPage = (Integer) wcfTask.getParams()[1];
			List<Favorite> list = JsonParser.getFavoriteList(result);
			// A short page marks the end. With size 10, a reply of 4 items leaves only pull-down
			// enabled, while exactly 10 keeps pull-up on even if the next page turns out to be
			// empty.
			if (list.size() < size) {
				mode = PullToRefreshBase.Mode.PULL_FROM_START;
				if (taskName.equals("loadMoreTask")) {
					toastShow("没有更多了");
				}
			} else {
				mode = PullToRefreshBase.Mode.BOTH;
			}
			fav_news_scroll.setMode(mode);
			if (taskName.equals("refreshTask")) {
				// A refresh replaces the list object, so the shared tail below hands favList to
				// the adapter again.
				favList = list;
				updateRefreshTime();
			} else if (taskName.equals("loadMoreTask")) {
				favList.addAll(list);
			}
		}
		// This shared tail is reached by list loads, by every delete result and by a failed isfav
		// check.
		isRefreshing = false;
		fav_news_scroll.onRefreshComplete();
		adapter.notifyDataSetChanged(favList);
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		String taskName = wcfTask.getName();
		// An error in isFavTask shows no toast but still releases isRefreshing below.
		if (taskName.equals("refreshTask")) {
			page = oldPage;
			toastShow("网络异常,刷新失败");
		} else if (taskName.equals("loadMoreTask")) {
			page = oldPage;
			toastShow("网络异常,加载失败");
		}else if (taskName.equals("deleteTask")) {
			toastShow("网络异常,删除失败");
		}
		isRefreshing = false;
		fav_news_scroll.onRefreshComplete();
	}

	@Override
	protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
		PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
		pullToRefreshInfo.timePrefName = TAG;
		pullToRefreshInfo.refresh_lv = fav_news_scroll;
		return pullToRefreshInfo;
	}
}
