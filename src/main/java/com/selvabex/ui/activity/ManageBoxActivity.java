/*
 * Android screen where an administrator pages through mailbox letters, replies to them, toggles
 * each letter between published and forbidden, and deletes them. Pull-down reloads the first page
 * and pull-up appends the next one. Each action builds a ParamsTask from the session key plus its
 * arguments and hands it to execute(). The result comes back in onSuccess or onError, which branch
 * on the task's name string. One isRefreshing flag lets only one request run at a time, and
 * curPosition records which row the pending action applies to.
 */
package com.selvabex.ui.activity;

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
import com.selvabex.adapter.impl.ManageBoxAdapter;
import com.selvabex.animation.ViewExpandAnimation;
import com.selvabex.beans.BoxLetter;
import com.selvabex.data.Variables;
import com.selvabex.dialog.EditDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class ManageBoxActivity extends PullToRefreshActivity implements View.OnClickListener {
	private static final String TAG = ManageBoxActivity.class.getSimpleName();

	private PullToRefreshListView refresh_lv;
	private TextView head_title;

	private EditDialog editDialog;
	private List<BoxLetter> boxLetterList = new ArrayList<BoxLetter>();
	private ManageBoxAdapter adapter;
	
	// 当前选中item的位置
	private int curPosition;

	/**
	 * Holds the dialog text until the server confirms, so onSuccess can copy it into the letter
	 * without reading the dialog again.
	 */
	private String reply;
	// oldPage:加载失败时恢复原来页码
	private int oldPage;
	/**
	 * Set before each request is executed and cleared in both onSuccess and onError; while true,
	 * pulls and row actions are ignored.
	 */
	private boolean isRefreshing;
	/**
	 * Read once when the activity is constructed and sent as the first parameter of every request.
	 */
	private String session_key = Variables.userInfo.getSession_key();
	/**
	 * Page index sent as the second parameter; it starts at 0 and pagecount is how many letters
	 * each page asks for.
	 */
	private int pagesize = 0;
	private final int pagecount = 10;
	private final String getwords = "getwords";
	private final String installCommentStatus = "installCommentStatus";
	private final String reply_words = "reply_words";
	private WcfTask refreshTask, loadMoreTask;
	// 分别代表 发布 禁止 删除
	private WcfTask releaseTask, forbidTask, deleteTask;
	private WcfTask replayTask;

	/**
	 * Holder of the last tapped row, kept so its menu can be animated when a different row is
	 * tapped.
	 */
	private AbstractAdapter<BoxLetter>.DataViewHolder holderTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_box);
		initAll();
	}
	private void initAll() {
		initViews();
		initListViews();
		initDialog();
		autoRefreshing();
	}
	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("信箱管理");
		setOnClickListener(this, new int[]{R.id.left_image});
	}
	private void initListViews() {
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		adapter = new ManageBoxAdapter(this, boxLetterList);
		refresh_lv.setAdapter(adapter);
		adapter.setOnAdapterListenner(onAdapterListenner);
		refresh_lv.setOnRefreshListener(onRefreshListener);
		refresh_lv.setOnItemClickListener(onItemClickListener);
	}
	/**
	 * Ends any stale refresh state and then puts the list into refreshing, which drives the
	 * pull-down listener so the first page loads when the screen opens.
	 */
	private void autoRefreshing() {
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}
	private void initDialog() {
		editDialog = new EditDialog(this);
		editDialog.setOnEditDialogListener(listener);
	}
	private EditDialog.OnEditDialogListener listener = new EditDialog.OnEditDialogListener() {
		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.popu_ok:
				reply();
				break;
			}
		}
	};
	/**
	 * 展开/收起条目菜单
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The pull-to-refresh list puts a header row at position 0, so the adapter position is
			// one less than the clicked position.
			adapter.setPosition(position - 1);
			if (holderTag != null) {
				LinearLayout ll = holderTag.getView(LinearLayout.class, R.id.pull_menu);
				// The previous row's menu is animated first if it is not GONE, then the tapped
				// row's menu below.
				if (ll != null && ll.getVisibility() != View.GONE) {
					ll.startAnimation(new ViewExpandAnimation(ll));
				}
			}
			holderTag = (AbstractAdapter.DataViewHolder) view.getTag();
			LinearLayout wl = holderTag.getView(LinearLayout.class, R.id.pull_menu);
			wl.startAnimation(new ViewExpandAnimation(wl));
		}
	};
	private AbstractAdapter.OnAdapterListenner<BoxLetter> onAdapterListenner = new AbstractAdapter.OnAdapterListenner<BoxLetter>() {
		@Override
		public void onAdapterClick(View v, int position, List<BoxLetter> itemList, AbstractAdapter<BoxLetter> adapter, AbstractAdapter<BoxLetter>.DataViewHolder holder) {
			BoxLetter boxLetter = itemList.get(position);
			switch (v.getId()) {
			// Only opens the dialog and remembers the row; the request itself is sent from reply()
			// when the dialog's OK button is pressed.
			case R.id.reply_tv:
				// 回复
				if (!isRefreshing) {
					curPosition = position;
					editDialog.showAtBottom();
				}
				break;
			case R.id.release_tv:
				// 发布、禁止
				if (boxLetter.getStatus().equals("0")) {
					// 发布
					release(boxLetter, position);
				} else {
					// 禁止
					forbid(boxLetter, position);
				}
				break;
			case R.id.delete_tv:
				// 删除
				delete(boxLetter, position);
				break;
			}
		}
	};
	// 回复留言
	private void reply() {
		isRefreshing = true;
		reply = editDialog.getEditContent();
		// Uses curPosition stored when the dialog was opened, not the row that is tapped now.
		Object[] params = { session_key, boxLetterList.get(curPosition).getId(), reply };
		replayTask = new ParamsTask(params, reply_words, "replayTask");
		execute(replayTask);
	}
	// 发布
	private void release(BoxLetter boxLetter, int position) {
		if (!isRefreshing) {
			curPosition = position;
			isRefreshing = true;
			Object[] params = { session_key, boxLetter.getId(), "1" };
			releaseTask = new ParamsTask(params, installCommentStatus, "releaseTask");
			execute(releaseTask);
		}
	}
	// 禁止
	private void forbid(BoxLetter boxLetter, int position) {
		if (!isRefreshing) {
			curPosition = position;
			isRefreshing = true;
			Object[] params = { session_key, boxLetter.getId(), "0" };
			forbidTask = new ParamsTask(params, installCommentStatus, "forbidTask");
			execute(forbidTask);
		}
	}
	// 删除
	private void delete(BoxLetter boxLetter, int position) {
		if (!isRefreshing) {
			curPosition = position;
			isRefreshing = true;
			// Delete uses the same server method as publish and forbid, with "2" as the status
			// value.
			Object[] params = { session_key, boxLetter.getId(), "2" };
			deleteTask = new ParamsTask(params, installCommentStatus, "deleteTask");
			execute(deleteTask);
		}
	}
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
	// 刷新
	private void refresh() {
		if (!isRefreshing) {
			pagesize = 0;
			isRefreshing = true;
			Object[] params = { session_key, pagesize, pagecount };
			refreshTask = new ParamsTask(params, getwords, "refreshTask");
			execute(refreshTask);
		}
	}
	// 加载更多
	private void loadMore() {
		if (!isRefreshing) {
			// Moves to the next page before the request; if it fails, onError puts back the last
			// page that loaded.
			pagesize++;
			isRefreshing = true;
			Object[] params = { session_key, pagesize, pagecount };
			loadMoreTask = new ParamsTask(params, getwords, "loadMoreTask");
			execute(loadMoreTask);
		}
	}
	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String method = wcfTask.getName();
		if (method.equals("refreshTask") || method.equals("loadMoreTask")) {
			// Records the page this response belongs to so onError can roll pagesize back to it.
			oldPage = (Integer) wcfTask.getParams()[1];
			List<BoxLetter> itemList = JsonParser.getBoxLetterList(result);
			// A short page means there is nothing left to load, so pull-up is turned off; for
			// example, 7 letters returned gives PULL_FROM_START, and a full 10 gives BOTH.
			if (itemList.size() < pagecount) {
				refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (method.equals("refreshTask")) {
				// Replaces the list reference, so the new list must be passed to the adapter at
				// the end of this method.
				boxLetterList = itemList;
				if (itemList.size() == 0) {
					toastShow("暂无留言");
				}
				updateRefreshTime();
			} else {
				boxLetterList.addAll(itemList);
				if (itemList.size() < pagecount) {
					toastShow("留言全部加载完毕");
				}
			}
		} else if (method.equals("releaseTask")) {
			if (result.equals("true")) {
				boxLetterList.get(curPosition).setStatus("1");
			} else {
				toastShow("发布失败");
			}
		} else if (method.equals("forbidTask")) {
			if (result.equals("true")) {
				boxLetterList.get(curPosition).setStatus("0");
			} else {
				toastShow("禁止失败");
			}
		} else if (method.equals("deleteTask")) {
			if (result.equals("true")) {
				// Removes the row and clears the adapter's selected position so no expanded menu
				// points at a shifted row.
				boxLetterList.remove(curPosition);
				adapter.setPosition(-1);
			} else {
				toastShow("删除留言失败");
			}
		} else if (method.equals("replayTask")) {
			// Reply results go through JsonParser.isSuccess, whereas the status tasks compare the
			// raw result with the literal "true".
			if (JsonParser.isSuccess(result)) {
				boxLetterList.get(curPosition).setReply_content(reply);
				toastShow("回复成功");
				editDialog.dismiss();
			} else {
				toastShow("回复失败");
			}
		}
		// Runs for every task name, so the spinner stops, the flag clears, and the adapter gets
		// the current list after any success.
		refresh_lv.onRefreshComplete();
		isRefreshing = false;
		adapter.notifyDataSetChanged(boxLetterList);
		return false;
	}
	@Override
	public void onError(WcfTask wcfTask) {
		refresh_lv.onRefreshComplete();
		isRefreshing = false;
		String method = wcfTask.getName();
		if (method.equals("loadMoreTask")) {
			// Example: pages 0 and 1 loaded (oldPage is 1), loadMore moves to 2 and fails,
			// pagesize returns to 1, and the next pull-up asks for page 2 again.
			pagesize = oldPage;
			toastShow("网络异常,加载更多失败");
		} else if (method.equals("refreshTask")) {
			// A failed refresh has already set pagesize to 0, so it is restored to the last page
			// that loaded.
			pagesize = oldPage;
			toastShow("网络异常，刷新列表失败");
		} else if (method.equals("releaseTask")) {
			toastShow("网络异常，发布失败");
		} else if (method.equals("forbidTask")) {
			toastShow("网络异常，禁止失败");
		} else if (method.equals("deleteTask")) {
			toastShow("网络异常，删除失败");
		} else if (method.equals("replayTask")) {
			toastShow("网络异常，回复失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		}
	}
	@Override
	protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
		PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
		// Passes TAG as the timePrefName and the list view to the base class, which reads them
		// through this method.
		pullToRefreshInfo.timePrefName = TAG;
		pullToRefreshInfo.refresh_lv = refresh_lv;
		return pullToRefreshInfo;
	}
}
