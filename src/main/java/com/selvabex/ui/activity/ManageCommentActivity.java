/*
 * Shows a paged, pull-to-refresh list of comments, either the user's own or those under
 * administration, as chosen by the "isMy" intent extra. Pull-down runs refresh() and pull-up runs
 * loadMore(); each sends a ParamsTask, and onSuccess and onError handle every task's result by its
 * task name. In admin mode a row tap expands an action menu whose release, forbid and delete
 * buttons all send a status change through one method name, and the result then edits commentList
 * in place. The isRefreshing flag is shared by all five tasks, so only one request runs at a time,
 * and curPosition carries the row index from the button press to its result.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.ManageCommentAdapter;
import com.selvabex.animation.ViewExpandAnimation;
import com.selvabex.beans.Comment;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class ManageCommentActivity extends PullToRefreshActivity implements View.OnClickListener {

	private static final String TAG = ManageCommentActivity.class
			.getSimpleName();

	private ManageCommentAdapter adapter;

	private PullToRefreshListView refresh_lv;

	private TextView headTitle;

	/**
	 * Holder of the row last tapped in admin mode, kept so its menu can be animated before the
	 * next tapped row's menu opens.
	 */
	private AbstractAdapter<Comment>.DataViewHolder holderTag;

	private WcfTask refreshTask, loadMoreTask, releaseTask, forbidTask,
			deleteTask;

	private List<Comment> commentList = new ArrayList<Comment>();

	/**
	 * Read once when the activity object is constructed, so Variables.userInfo must already be set
	 * by then.
	 */
	private String session_key = Variables.userInfo.getSession_key();

	/**
	 * Set while any request is in flight and cleared in onSuccess and onError; every trigger
	 * checks it first, so a second pull or button tap is dropped rather than queued.
	 */
	private boolean isRefreshing;

	/**
	 * pagesize is the zero-based page index sent to the server and pagecount the page length; a
	 * page shorter than pagecount marks the end of the list.
	 */
	private int pagesize = 0, pagecount = 10;

	private final String getMyComment = "getMyComment", getAdmComment = "getAdmComment",
			installCommentStatus = "installCommentStatus";

	private boolean myIsSelected = true;

	/**
	 * Page index of the last list task that succeeded, read back from its params; onError restores
	 * pagesize from it. Example: page 1 loaded, loadMore raises pagesize to 2, that call fails,
	 * and pagesize returns to 1.
	 */
	private int oldPage;

	/**
	 * Row index captured when a menu button is pressed, read back in onSuccess to update or remove
	 * that comment.
	 */
	private int curPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initViews because the title depends on myIsSelected, and reset
		// in initWcf needs the list and adapter created by initListView.
		setContentView(R.layout.activity_manage_comment);
		initData();
		initViews();
		initListView();
		initWcf();
	}

	private void initData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("isMy")) {
				myIsSelected = b.getBoolean("isMy");
			}
		}
	}

	private void initWcf() {
		reset();
		autoRefreshing();
	}

	private void autoRefreshing() {
		// Any earlier refresh is completed first, then setRefreshing puts the list back into the
		// refreshing state, so the first page is loaded through the same pull-down path that a
		// user refresh takes.
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}

	private void initViews() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
		if(myIsSelected){
			headTitle.setText("我的评论");
		}else{
			headTitle.setText("管理评论");
		}
		setOnClickListener(this, new int[] { R.id.left_rela });
	}

	private void initListView() {
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		refresh_lv.setOnRefreshListener(onRefreshListener);
		adapter = new ManageCommentAdapter(this, commentList);
		adapter.setOnAdapterListenner(onAdapterListenner);
		refresh_lv.setAdapter(adapter);
		refresh_lv.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!myIsSelected) {
				// The click position is one ahead of the commentList index here, since position -
				// 1 is used as the row index; the adapter keeps that index as the expanded row.
				adapter.setPosition(position - 1);
				if (holderTag != null) {
					LinearLayout childrenView = holderTag.getView(
							LinearLayout.class, R.id.pull_menu_lila);
					// The previously tapped row's menu is animated only while it is visible,
					// before the tapped row's own menu is animated.
					if (childrenView != null
							&& childrenView.getVisibility() != View.GONE) {
						childrenView
								.startAnimation(new ViewExpandAnimation(
										childrenView));
					}
				}
				holderTag = (AbstractAdapter.DataViewHolder) view.getTag();
				final LinearLayout childrenView1 = holderTag.getView(
						LinearLayout.class, R.id.pull_menu_lila);
				ViewExpandAnimation expandAnimation = new ViewExpandAnimation(
						childrenView1);
				childrenView1.startAnimation(expandAnimation);
			} else {
				// Own comments have no action menu; a tap opens the news item the comment belongs
				// to.
				Comment comment = commentList.get(position - 1);
				Intent intent = new Intent(ManageCommentActivity.this,
						NewsDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("newsUrl", comment.getUrl());
				b.putString("newsId", comment.getNewsId());
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	};

	private void reset() {
		isRefreshing = false;
		pagesize = 0;
		refresh_lv.getRefreshableView().setSelection(0);
		// The params are fixed here with page 0, so refreshTask always asks for the first page;
		// reset has to run again if myIsSelected changes.
		Object[] params = { session_key, pagesize, pagecount };
		if (myIsSelected) {
			refreshTask = new ParamsTask(params, getMyComment, "refreshTask");
		} else {
			refreshTask = new ParamsTask(params, getAdmComment, "refreshTask");
		}
		adapter.setMyIsSelected(myIsSelected);
	}

	private void refresh() {
		if (isRefreshing) {
			// A request is already running, so only the pull animation is ended, to keep the
			// header from staying open.
			refresh_lv.onRefreshComplete();
			return;
		} else {
			pagesize = 0;
			isRefreshing = true;
			execute(refreshTask);
		}
	}

	private void loadMore() {
		if (isRefreshing) {
			refresh_lv.onRefreshComplete();
			return;
		} else {
			isRefreshing = true;
			// The page advances before the task is built; the number travels in params so
			// onSuccess can read it back into oldPage.
			pagesize++;
			Object[] params = { session_key, pagesize, pagecount };
			if (myIsSelected) {
				loadMoreTask = new ParamsTask(params, getMyComment, "loadMoreTask");
			} else {
				loadMoreTask = new ParamsTask(params, getAdmComment, "loadMoreTask");
			}
			execute(loadMoreTask);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String taskName = wcfTask.getName();
		Object[] params = wcfTask.getParams();
		if (taskName.equals("refreshTask")) {
			oldPage = (Integer) params[1];
			List<Comment> list = JsonParser.getCommentList(result);
			// A refresh replaces the list object, which is why commentList is handed to the
			// adapter again at the end of this method.
			commentList = list;
			// Fewer than pagecount items means there is no further page, so pull-up is switched
			// off; a full page of 10 enables both directions.
			if (list.size() < pagecount) {
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}
			updateRefreshTime();
		} else if (taskName.equals("loadMoreTask")) {
			oldPage = (Integer) params[1];
			List<Comment> list = JsonParser.getCommentList(result);
			commentList.addAll(list);
			if (list.size() < pagecount) {
				// On a short page pagesize steps back to the previous index, and pull-up stays
				// disabled until a refresh returns a full page.
				pagesize--;
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				toastShow("没有更多了");
			} else {
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else if (taskName.equals("releaseTask")) {
			// The status call answers with the literal text true on success; the local status is
			// then changed to match, without reloading the list.
			if (result.equals("true")) {
				commentList.get(curPosition).setStatus("1");
			} else {
				toastShow("发布评论失败");
			}
		} else if (taskName.equals("forbidTask")) {
			if (result.equals("true")) {
				commentList.get(curPosition).setStatus("0");
			} else {
				toastShow("禁止评论失败");
			}
		} else if (taskName.equals("deleteTask")) {
			if (result.equals("true")) {
				// Removing the row shifts the later indexes, so the adapter's expanded position is
				// cleared.
				commentList.remove(curPosition);
				adapter.setPosition(-1);
			} else {
				toastShow("删除评论失败");
			}
		}
		// Runs for every task: it ends the pull animation, releases the single-request guard and
		// redraws from commentList.
		refresh_lv.onRefreshComplete();
		isRefreshing = false;
		adapter.notifyDataSetChanged(commentList);
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		String taskName = wcfTask.getName();
		if (taskName.equals("loadMoreTask")) {
			// Both list loads restore the page index from oldPage, which undoes the increment made
			// by loadMore.
			pagesize = oldPage;
			toastShow("网络 异常，加载评论列表失败");
		} else if (taskName.equals("refreshTask")) {
			pagesize = oldPage;
			toastShow("网络 异常，加载评论列表失败");
		} else if (taskName.equals("releaseTask")) {
			toastShow("网络 异常，发布评论失败");
		} else if (taskName.equals("forbidTask")) {
			toastShow("网络 异常，禁止评论失败");
		} else if (taskName.equals("deleteTask")) {
			toastShow("网络 异常，删除评论失败");
		}
		refresh_lv.onRefreshComplete();
		isRefreshing = false;
	}

	private AbstractAdapter.OnAdapterListenner<Comment> onAdapterListenner = new AbstractAdapter.OnAdapterListenner<Comment>() {

		@Override
		public void onAdapterClick(View v, int position,
				List<Comment> list, AbstractAdapter<Comment> adapter,
				AbstractAdapter<Comment>.DataViewHolder holder) {
			Comment comment = list.get(position);
			switch (v.getId()) {
			case R.id.release_tv:
				if (!isRefreshing) {
					curPosition = position;
					isRefreshing = true;
					// Status "0" is sent as "1" through releaseTask, and any other status as "0"
					// through forbidTask; delete below uses the same method with "2".
					if (comment.getStatus().equals("0")) {
						Object[] params = { session_key, comment.getId(), "1" };
						releaseTask = new ParamsTask(params, installCommentStatus,
								"releaseTask");
						execute(releaseTask);
					} else {
						Object[] params = { session_key, comment.getId(), "0" };
						forbidTask = new ParamsTask(params, installCommentStatus,
								"forbidTask");
						execute(forbidTask);
					}
				}
				break;

			// Preview is not guarded by isRefreshing, because it only opens the news detail screen
			// and sends no request.
			case R.id.preview_tv:
				Intent intent = new Intent(ManageCommentActivity.this,
						NewsDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("newsUrl", comment.getUrl());
				b.putString("newsId", comment.getNewsId());
				intent.putExtras(b);
				startActivity(intent);
				break;

			case R.id.delete_tv:
				if (!isRefreshing) {
					curPosition = position;
					isRefreshing = true;
					Object[] params = { session_key, comment.getId(), "2" };
					deleteTask = new ParamsTask(params, installCommentStatus, "deleteTask");
					execute(deleteTask);
				}
				break;
			}
		}

	};

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isRefreshing) {
				refresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isRefreshing) {
				loadMore();
			}
		}

	};

	@Override
	protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
		PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
		// TAG keys the saved refresh time for this screen.
		pullToRefreshInfo.timePrefName = TAG;
		pullToRefreshInfo.refresh_lv = refresh_lv;
		return pullToRefreshInfo;
	}
}
