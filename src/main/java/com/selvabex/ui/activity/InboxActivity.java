/*
 * Shows the logged-in user's received notices in a pull-to-refresh list and loads them from the
 * server ten at a time. Each onResume forces a pull-down refresh. Pulling down calls refresh,
 * which restarts at page 0, and pulling up calls loadMore, which asks for the next page. Both send
 * a ParamsTask whose name tells onSuccess and onError which kind of load finished. onSuccess
 * replaces or appends to receiveNoticeList and turns pull-up on only when a full page came back;
 * tapping a row opens its URL in WebActivity.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.ReceiveBoxAdapter;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.LaunchIndexActivity;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends WcfActivity implements View.OnClickListener
{
	private static final String TAG = InboxActivity.class.getSimpleName();
	// 常量标识
	private static final String REFRESH = "refresh";
	private static final String LOAD_MORE = "loadmore";

	// task
	private ParamsTask refreshTask, loadMoreTask;

	// views
	private TextView head_title;
	private TextView right_tv;
	private PullToRefreshListView refresh_lv;

	// list
	private List<ReceiveNotice> receiveNoticeList = new ArrayList<ReceiveNotice>();

	// data
	private String session_key;
	private final int size = 10;
	private int page = 0;
	private final String receive_list = "receive_notice_list";
	/**
	 * Page of the last request that succeeded, read from that task's params; onError copies it
	 * back into page so a failed load-more does not skip a page.
	 */
	private int oldPage = page;

	// adapter
	private ReceiveBoxAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		autoRefresh();
	}

	private void initViews()
	{
		// 头部
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("通知");

		// 刷新加载
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		adapter = new ReceiveBoxAdapter(this, receiveNoticeList);
		refresh_lv.setAdapter(adapter);
		refresh_lv.setOnItemClickListener(onItemClickListener);
		refresh_lv.setOnRefreshListener(onRefreshListener);

		// click
		setOnClickListener(this, R.id.left_rela);
		// 发件箱
		right_tv = (TextView) findViewById(R.id.right_tv);
		// Variables.userInfo must already be set here; the session key is read once and reused by
		// every page request, and the outbox button shows only for users with notice-admin rights.
		session_key = Variables.userInfo.getSession_key();
		if (Variables.userInfo.isHasNoticeAdmin())
		{
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("发件箱");
			setOnClickListener(this, right_tv);
		}
		else
		{
			right_tv.setVisibility(View.GONE);
		}
	}

	private void autoRefresh()
	{
		// Ends any refresh still showing, then setRefreshing shows the header and, through the
		// listener, runs refresh(), so returning to this screen always reloads page 0.
		refresh_lv.setCurMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}

	private void refresh()
	{
		page = 0;
		Object[] params = new Object[]
		{ session_key, page, size };
		// The third argument is the task name that onSuccess and onError compare with REFRESH and
		// LOAD_MORE.
		refreshTask = new ParamsTask(params, receive_list, REFRESH);
		execute(refreshTask);
	}

	private void loadMore()
	{
		// page is raised before the request and reset to oldPage by onError; for example, after
		// page 2 loaded, a failed pull-up leaves page at 2, so the next pull-up asks for page 3
		// again.
		page++;
		Object[] params = new Object[]
		{ session_key, page, size };
		loadMoreTask = new ParamsTask(params, receive_list, LOAD_MORE);
		execute(loadMoreTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask)
	{
		Log.e(TAG, result);
		refresh_lv.onRefreshComplete();
		String taskName = wcfTask.getName();
		Object[] params = wcfTask.getParams();
		// params[1] holds the page number this task asked for.
		oldPage = (Integer) params[1];
		// 解析数据
		List<ReceiveNotice> list = JsonParser.getReceiveNoticeList(result);
		if (taskName.equals(REFRESH))
		{
			// The list object is replaced, so the adapter is handed the new reference below
			// instead of keeping the one from its constructor.
			receiveNoticeList = list;
			// 是否继续加载
			if (list.size() < size)
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			if (list.size() == 0)
			{
				toastShow("暂无通知");
			}
		}
		else
		{
			receiveNoticeList.addAll(list);
			if (list.size() < size)
			{
				toastShow("全部加载完毕");
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else
			{
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		adapter.notifyDataSetChanged(receiveNoticeList);
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask)
	{
		refresh_lv.onRefreshComplete();
		String taskName = wcfTask.getName();
		page = oldPage;
		if (taskName.equals(REFRESH))
		{
			toastShow("网络异常,刷新失败");
		}
		else
		{
			toastShow("网络异常,加载更多失败");
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The list view's position counts the pull-to-refresh header row, so one is subtracted
			// to index receiveNoticeList.
			position -= 1;
			Intent intent = new Intent(InboxActivity.this, WebActivity.class);
			Bundle b = new Bundle();
			b.putString("url", receiveNoticeList.get(position).getUrl());
			b.putString("title", "通知详情");
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			loadMore();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			LaunchIndexActivity.toOutboxActivity(this);
			break;
		}
	}

}
