/*
 * Shows a paged list of news for a class or a school, chosen by the "type" extra, and lets an
 * administrator publish, withdraw or delete each item. onCreate reads the extras, then initViews
 * wires the list and adapter callbacks and calls reset, which builds the first-page task that
 * refresh executes. All results come back through onSuccess, which replaces the list on
 * "refreshTask", appends on "loadMoreTask", and runs refresh again after a successful status
 * change. isRefreshing and pagesize are shared by refresh, loadMore, onSuccess and onError, so
 * only one page request is started at a time and the page number follows what has loaded.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.AdminNewListAdapter;
import com.selvabex.beans.AdminNews;
import com.selvabex.c.view.XListView;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

public class AdminNewsListActivity extends WcfActivity implements View.OnClickListener {

	private static final String CLASS = "class";
	private static final String SCHOOL = "school";
	private static final String TAG = AdminNewsListActivity.class.getSimpleName();
	private List<AdminNews> adminNewsList = new ArrayList<AdminNews>();
	private XListView refresh_lv;
	private AdminNewListAdapter adapter;
	private WcfTask refreshTask , loadMoreTaskclass , loadMoreTaskschool , releaseTask , forbidTask, deleteTask;
	private String type = "";
	/**
	 * Read once, when the activity object is constructed, and sent as the first parameter of every
	 * request.
	 */
	private String session_key = Variables.userInfo.getSession_key();
	private Object params[];
	/**
	 * Set while a page request is out; while it is true, refresh and loadMore only stop the list
	 * animation.
	 */
	private boolean isRefreshing;
	/**
	 * Taken from the "id" extra; class requests send it with a leading "*", so "12" goes out as
	 * "*12".
	 */
	private String no = "";
	private Handler handler;
	private int curPosition;
	private Dialog dialog;
	private AbstractAdapter<AdminNews>.DataViewHolder holderTag;
	/**
	 * A zero-based page index rather than a size: refresh sends 0 and each loadMore raises it by
	 * one.
	 */
	private int pagesize = 0;
	/**
	 * Items requested per page; a page with fewer items than this is treated as the last one.
	 */
	private final int pagecount = 10;
	private static int post;
	
	private final String search = "";
	private final String schoolMethod = "getAdmNews";
	private final String classMethod = "getclassNews";
	/**
	 * Takes the session key, a news id and a status code: the callbacks below send "1" to publish,
	 * "0" to withdraw and "2" to delete.
	 */
	private final String manageMethod = "installNewsStatu";
	private String title = "";

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AdminNews n = adminNewsList.get(position);
			Intent intent = new Intent(AdminNewsListActivity.this, NewsDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("newsId", n.getId());
			b.putString("newsUrl", n.getUrl());
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_news_list);

		handler = new Handler();
		getData();
		initViews();
	}
	
	/**
	 * Reads the extras on every call, setting title and no as a side effect, and returns the
	 * "type" extra, or "" when there are no extras or no "type" key; reset and loadMore call it
	 * again to choose the class or school method.
	 */
	private String getData(){
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("title")) {
				title  = b.getString("title");
			}
			
			if (b.containsKey("id")) {
				no = b.getString("id");
			}
			if (b.containsKey("type")) {
				Log.e("zxx", "title---:"+title+"no--:"+no+"type--:"+b.getString("type"));
				return b.getString("type");

			}

		}
		return "";
	}

	private void initViews() {
		TextView head_title = (TextView)findViewById(R.id.head_title);
		RelativeLayout left_rela = (RelativeLayout)findViewById(R.id.left_rela);
		left_rela.setOnClickListener(this);
		refresh_lv = (XListView)findViewById(R.id.refresh_lv);
		head_title.setText(title);
		head_title.setVisibility(View.VISIBLE);
		adapter = new AdminNewListAdapter(this);
		refresh_lv.setPullLoadEnable(true);
		refresh_lv.setPullRefreshEnable(true);
		// reset runs first and clears isRefreshing, so the refresh that follows always executes
		// even if a page request is still out.
		refresh_lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reset();
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		refresh_lv.setAdapter(adapter);
		
		adapter.setViewonClick(new AdminNewListAdapter.NewsAdapteronClick() {
			
			@Override
			public void num(int num) {
				Log.e("zxx", "----:"+num);
				AdminNews admin = adminNewsList.get(num);
				
				// An item with status "0" is sent "1"; any other status is sent "0", so the same
				// tap switches between published and withdrawn.
				if(admin.getStatus().equals("0")){
					//status是0.未发布
					Object[] params = {session_key,admin.getId(),"1"};
					releaseTask = new ParamsTask(params, manageMethod, "releaseTask", dialog);
					Log.e("zxxMethod", releaseTask.toString());
					execute(releaseTask);
				}
				else{
					Object[] params = {session_key,admin.getId(),"0"};
					forbidTask = new ParamsTask(params, manageMethod, "forbidTask", dialog);
					execute(forbidTask);
				}

				
			}
		});
		
		adapter.setNewsAdapterDeleteonClick(new AdminNewListAdapter.NewsAdapterDeleteonClick() {
			
			@Override
			public void delete(int num) {
				Log.e("zxx", "----:"+num);
				AdminNews admin = adminNewsList.get(num);
					Object[] params = {session_key,admin.getId(),"2"};
					deleteTask = new ParamsTask(params, manageMethod, "deleteTask", dialog);
					execute(deleteTask);
			}
		});
		
		refresh_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is shifted down by one before indexing adminNewsList, so
				// list position 1 opens the first news item.
				AdminNews n = adminNewsList.get(position-1);
				Intent intent = new Intent(AdminNewsListActivity.this, NewsDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("newsId", n.getId());
				b.putString("newsUrl", n.getUrl());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		reset();
		autoRefresh();
		refresh();
	}
	
	
	/**
	 * Executes the task built by reset, whose parameters were captured with pagesize 0, so a
	 * refresh always asks for the first page.
	 */
	private void refresh() {
		 Log.e("zxz", "addDAta");
		if (isRefreshing) {
			refresh_lv.stopRefresh();
		} else {
			pagesize = 0;
			isRefreshing = true;
			execute(refreshTask);
		}
	}
	
	private void loadMore() {
		if (isRefreshing) {
			refresh_lv.stopLoadMore();
		} else {
			// Raised before the request so the new number is sent: after page 0 the next pull asks
			// for page 1 with 10 items; both tasks are named "loadMoreTask" so onSuccess appends
			// either result.
			pagesize++;
			isRefreshing = true;
			if(getData().equals(CLASS)){
				Object[] params = {session_key,"*"+no ,pagesize,pagecount , search};
				loadMoreTaskclass = new ParamsTask(params, classMethod, "loadMoreTask");
				Log.e("zxxMethod", loadMoreTaskclass.toString());
				execute(loadMoreTaskclass);
			}
			else if(getData().equals(SCHOOL)){
				Object[] params = {session_key,no ,pagesize,pagecount , search};
				loadMoreTaskschool = new ParamsTask(params, schoolMethod, "loadMoreTask");
				Log.e("zxxMethod", loadMoreTaskschool.toString());
				execute(loadMoreTaskschool);
			}
		}
	}
	
	/**
	 * Goes back to page 0 with no request marked as running and an empty list, then builds
	 * refreshTask for the class or school method; if the type matches neither, refreshTask is not
	 * rebuilt.
	 */
	private void reset() {
		isRefreshing = false;
		pagesize = 0;
		// Replaces the list object and hands it to the adapter, so the rows shown are the rows a
		// tap looks up.
		adminNewsList = new ArrayList<AdminNews>();
		adapter.setAdminNewsList(adminNewsList);
		if(getData().equals(CLASS)){
			Log.e("zxx", "初始化类型:"+getData());
			params = new Object[] {session_key,"*"+no ,pagesize,pagecount , search};
			refreshTask = new ParamsTask(params, classMethod, "refreshTask");
		}
		else if(getData().equals(SCHOOL)){
			Log.e("zxx", "初始化类型:"+getData());
			params = new Object[] {session_key,no ,pagesize,pagecount , search};
			refreshTask = new ParamsTask(params, schoolMethod, "refreshTask");
		}

	}
	
	
	private void autoRefresh() {
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		String method = wcfTask.getName();
		if (method.equals("loadMoreTask") || method.equals("refreshTask")) {
			List<AdminNews> list_new = JsonParser.getAdminNewsList(result);
			if (method.equals("refreshTask")) {
				adminNewsList = list_new;
				if(list_new.size() == 0){
					toastShow("此栏目暂无新闻");
				}
			}else if (method.equals("loadMoreTask")) {
				adminNewsList.addAll(list_new);
				if(list_new.size() < pagecount){
					toastShow("全部新闻加载完成");
				}
			}
			// Only a page result clears the in-flight flag; after a status change the refresh
			// that it started keeps it set.
			isRefreshing = false;
			}  
			else if(wcfTask.getName().equals("releaseTask")){
				Log.e(TAG, result);
			if(result.equals("true")){
				refresh();
				toastShow("Success");
			}
			else{
				toastShow("发布新闻失败");
			}
		} else if(wcfTask.getName().equals("forbidTask")){
			Log.e(TAG, result);
			if(result.equals("true")){
				refresh();
				toastShow("Success");
			}
			else{
				toastShow("禁止新闻失败");
			}
		}else if(wcfTask.getName().equals("deleteTask")){
			if(result.equals("true")){
				refresh();
			}
			else{
				toastShow("删除新闻失败");
			}
		}
		adapter.setAdminNewsList(adminNewsList);
		adapter.notifyDataSetChanged();
		refresh_lv.stopRefresh();
		refresh_lv.stopLoadMore();
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		refresh_lv.stopRefresh();
		refresh_lv.stopLoadMore();
		isRefreshing = false;
		toastShow("网络原因,获取新闻列表失败");
		// a failed page load must not advance the page counter
		if(wcfTask.getName().equals("loadMoreTask")){
			pagesize--;
		}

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
