/*
 * Shows a paged announcement list from the "getnewslist" method for the fixed value in no, in a
 * pull-to-refresh list whose rows open WebActivity. Pull-down runs refresh and pull-up runs
 * loadMore; each builds a ParamsTask whose second parameter is the page number. onSuccess reads
 * that page back into oldPage, so onError can return page to the last page that loaded. Each
 * result also sets the pull mode, turning pull-up off once a page comes back short.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.selvabex.adapter.impl.AfficheAdapter;
import com.selvabex.beans.SchoolNews;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class AfficheActivity extends PullToRefreshActivity implements View.OnClickListener {

	private static final String TAG = AfficheActivity.class.getSimpleName();
	private String no = "021701";
	/**
	 * A zero-based page index sent as the second request parameter; size is the number of items
	 * asked for per page.
	 */
	private int page = 0;
	private final int size = 10;
	private String search = "";
	private String method = "getnewslist";
	private PullToRefreshListView refresh_lv;
	private AfficheAdapter adapter;
	private ParamsTask loadMoreTask, refreshTask;
	private List<SchoolNews> schoolNewsList = new ArrayList<SchoolNews>();
	/**
	 * The last page a request succeeded for; it starts at 0.
	 */
	private int oldPage = page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affiche);
		
		initViews();
	}

	@Override
	protected void onResume() {
		autoRefresh();
		super.onResume();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		super.finish();
	}

	private void initViews() {
		TextView headTilte = (TextView) findViewById(R.id.head_title);
		headTilte.setVisibility(View.VISIBLE);
		headTilte.setText("公告");
		refresh_lv = (PullToRefreshListView)findViewById(R.id.refresh_lv);
		refresh_lv.setOnItemClickListener(onItemClickListener);
		refresh_lv.setOnRefreshListener(onRefreshListener);
		refresh_lv.getRefreshableView().addFooterView(new View(this));
		View view = new View(this);
		view.setBackgroundColor(Color.parseColor("#c3c3c3"));
		refresh_lv.getRefreshableView().addFooterView(view);
		adapter = new AfficheAdapter(this, schoolNewsList);
		refresh_lv.setAdapter(adapter);
		setOnClickListener(this, new int[]{R.id.left_rela});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Shifted down by one before indexing schoolNewsList, so list position 1 opens the
			// first announcement.
			int factPos = position - 1;
			Intent intent = new Intent(AfficheActivity.this, WebActivity.class);
			Bundle b = new Bundle();
			b.putString("url", schoolNewsList.get(factPos).getNews_info_detailed());
			b.putString("title", "公告详情");
			intent.putExtras(b);
			startActivity(intent);
			
		}
	};
	
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}

	};

	/**
	 * onRefreshComplete first ends any refreshing state left from an earlier request, then
	 * setRefreshing shows it again; onResume calls this each time the activity comes back.
	 */
	private void autoRefresh() {
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}
	
	private void refresh() {
		page = 0;
		Object []params = {no, page, size, search};
		refreshTask = new ParamsTask(params, method, "refreshTask");
		execute(refreshTask);
	}
	
	private void loadMore() {
		// Raised before the task is built so the next page is sent, e.g. page 0 becomes a request
		// for page 1.
		page++;
		Object []params = {no, page, size, search};
		loadMoreTask = new ParamsTask(params, method, "loadMoreTask");
		execute(loadMoreTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		refresh_lv.onRefreshComplete();
		String name = wcfTask.getName();
		// Taken from the task's own parameters, so it records the page this result was asked for
		// even if page has moved since.
		oldPage = Integer.valueOf(wcfTask.getParams()[1].toString());
		List<SchoolNews> list = JsonParser.getSchoolNewsList(result);
		if (list.size() < size) {
			refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if (name.equals("refreshTask")) {
			schoolNewsList = list;
			if (list.size() == 0) {
				toastShow("暂无公告");
			}
			updateRefreshTime();
		} else if (name.equals("loadMoreTask")) {
			schoolNewsList.addAll(list);
			if (list.size() < size) {
				toastShow("全部加载完毕");
			}
		}
		adapter.notifyDataSetChanged(schoolNewsList);
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		// Goes back to the last page that loaded: after page 1 succeeds and a request for page 2
		// fails, page returns to 1, so the next pull-up asks for page 2 again.
		page = oldPage;
		refresh_lv.onRefreshComplete();
		String name = wcfTask.getName();
		if (name.equals("refreshTask")) {
			toastShow("网络异常,刷新失败");
		} else if (name.equals("loadMoreTask")) {
			toastShow("网络异常,加载更多失败");
		}
	}

	@Override
	protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
		PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
		pullToRefreshInfo.timePrefName = TAG;
		pullToRefreshInfo.refresh_lv = refresh_lv;
		return pullToRefreshInfo;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;

		default:
			break;
		}
	}

}
