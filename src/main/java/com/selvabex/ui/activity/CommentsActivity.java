/*
 * Shows the comments on one news item as a pull-to-refresh list of 10-comment pages and lets a
 * logged-in user post a new comment. Pulling down calls refresh, which reloads page 0; pulling up
 * calls loadMore, which requests the next page. Every request is a ParamsTask tagged with a name,
 * and onSuccess and onError branch on that name. The isRefreshing flag stops a second page request
 * while one is running. A page shorter than size switches the list to pull-down only, which turns
 * off further loading.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.CommentsAdapter;
import com.selvabex.beans.NewsComment;
import com.selvabex.data.Variables;
import com.selvabex.dialog.EditDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看评论的Activity
 */
public class CommentsActivity extends WcfActivity implements View.OnClickListener {

	private static final String TAG = CommentsActivity.class.getSimpleName();

	private ImageView back, write_comment_iv;

	private TextView headtitle;

	private FrameLayout collect_frala;

	/** 新闻的评论信息 */
	private List<NewsComment> newsCommentList = new ArrayList<NewsComment>();

	private WcfTask refreshTask, loadMoreTask, commentTask;

	/**
	 * Set by refresh and loadMore and cleared when a page request succeeds or fails; the pull
	 * listeners ignore gestures while it is true.
	 */
	private boolean isRefreshing;

	/**
	 * Zero-based page index: refresh resets it to 0, loadMore increments it before sending, and a
	 * failed loadMore decrements it so the same page is asked for again.
	 */
	private int page = 0;

	/**
	 * Page size sent with each request; a response with fewer rows than this is taken as the last
	 * page.
	 */
	private final int size = 10;

	private final String getnewsrep = "getnewsrep", sendrep = "sendrep";

	/**
	 * User fields default to empty strings so that sendComment still has non-null parameters when
	 * nobody is logged in.
	 */
	private String newsId, userid = "", userType = "", userName = "",
			content;

	private EditDialog editDialog;

	private CommentsAdapter adapter;
	
	private PullToRefreshListView refresh_lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		initData();
		initViews();
		initListView();
		initDialog();
		initTask();
	}

	private void initTask() {
		if (Variables.userInfo != null) {
			userid = Variables.userInfo.getId();
			userType = Variables.userInfo.getUserType();
			userName = Variables.userInfo.getName();
		}
	}

	private void initData() {
		// The caller must supply the "newsId" extra; it is sent with every comment request.
		newsId = getIntent().getExtras().getString("newsId");
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_image);
		headtitle = (TextView) findViewById(R.id.head_title);
		write_comment_iv = (ImageView) findViewById(R.id.write_comment_iv);
		collect_frala = (FrameLayout) findViewById(R.id.collect_frala);

		collect_frala.setVisibility(View.GONE);
		headtitle.setVisibility(View.VISIBLE);
		headtitle.setText("查看评论");

		back.setOnClickListener(this);
		write_comment_iv.setOnClickListener(this);
	}

	private void initListView() {
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		adapter = new CommentsAdapter(this, newsCommentList);
		refresh_lv.setAdapter(adapter);
		refresh_lv.setOnRefreshListener(onRefreshListener2);
		// Finishing any pending refresh and then entering the refreshing state starts the first
		// page load through onRefreshListener2.
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}

	private void initDialog() {
		editDialog = new EditDialog(this);
		editDialog.setOnEditDialogListener(listener);
	}

	private void sendComment() {

		content = editDialog.getEditContent();
		// Empty or null dialog text is rejected locally and nothing is sent.
		if (!TextUtils.isEmpty(content)) {
			Object[] params = { newsId, content, userid, userType, userName };
			// The third argument is the name that onSuccess and onError later compare against.
			commentTask = new ParamsTask(params, sendrep, "commentTask");
			execute(commentTask);
		} else {
			toastShow("请输入评论内容");
		}

	}

	private void refresh() {
		isRefreshing = true;
		page = 0;
		Object[] params = { newsId, page, size };
		refreshTask = new ParamsTask(params, getnewsrep, "refreshTask");
		execute(refreshTask);

	}

	private void loadMore() {
		isRefreshing = true;
		// The page is incremented before sending, e.g. after page 0 the first pull-up asks for
		// page 1.
		page++;
		Object[] params = { newsId, page, size };
		loadMoreTask = new ParamsTask(params, getnewsrep, "loadMoreTask");
		execute(loadMoreTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;

		case R.id.write_comment_iv:
			// Posting needs a logged-in user, because sendComment sends the user's id, type and
			// name.
			if (Variables.userInfo != null) {
				editDialog.showAtBottom();
			} else {
				toastShow("登录后才能发表评论");
			}

			break;

		}
	}

	private EditDialog.OnEditDialogListener listener = new EditDialog.OnEditDialogListener() {

		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.popu_ok:
				sendComment();
				break;

			}
		}
	};

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);

		String taskName = wcfTask.getName();

		if (taskName.equals("commentTask")) {
			// The dialog is only dismissed on a success response, so a rejected comment keeps the
			// typed text.
			if (JsonParser.isSuccess(result)) {
				toastShow("评论成功,正在审核中...");
				editDialog.dismiss();
			}
		} else {
			List<NewsComment> list = JsonParser.getNewsCommentList(result);

			// E.g. a response with 7 comments is under size 10, so pull-up is turned off; a full
			// page of 10 keeps both directions enabled.
			if (list.size() < size) {// 如果加载的评论小于十条，则说明没有更多了
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}

			if (taskName.equals("refreshTask")) {
				// A refresh replaces the whole list with page 0, dropping any pages appended
				// earlier.
				newsCommentList = list;

			} else if (taskName.equals("loadMoreTask")) {
				newsCommentList.addAll(list);
				if (list.size() < size) {
					toastShow("没有更多了");
				}
			}

			refresh_lv.onRefreshComplete();
			isRefreshing = false;
			// The adapter receives the list reference because refresh may have replaced it.
			adapter.notifyDataSetChanged(newsCommentList);
		}

		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		if (wcfTask.getName().equals("loadMoreTask")) {
			isRefreshing = false;
			refresh_lv.onRefreshComplete();
			// Rolling back the page keeps the index matching the pages actually loaded.
			page--;
			toastShow("网络异常，加载评论失败");
		} else {
			if (wcfTask.getName().equals("refreshTask")) {
				isRefreshing = false;
				refresh_lv.onRefreshComplete();
			}
			toastShow("网络异常，评论失败");
		}

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			if (!isRefreshing) {
				refresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多
			if (!isRefreshing) {
				loadMore();
			}
		}

	};

}
