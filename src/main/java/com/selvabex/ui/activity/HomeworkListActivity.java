/*
 * Lists homework for one date held in a CustomDate and reloads it every time the screen resumes.
 * The user's status picks the remote method and the header buttons. "student" uses STU_METHOD with
 * no right-hand buttons, and "teacher" uses TEA_METHOD with an add button opening
 * AddHomeworkActivity. Any other status uses TEA_METHOD plus a "审核" text that opens
 * HomeworkAdminActivity. The date changes through the prev/next buttons or a CalendarActivity
 * result; each change relabels the date, reloads the list and updates the next-button image. Only
 * pull-down loads data, and each reply replaces the whole list.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.HomeworkListAdapter;
import com.selvabex.beans.HomeWork;
import com.selvabex.calendar.CustomDate;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListActivity extends WcfActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		android.widget.AdapterView.OnItemClickListener {
	/**
	 * The only task name used here, so the callbacks never check which task finished.
	 */
	private static final String REFRESH = "1";
	private static final String STU_METHOD = "homework_stu_info";
	private static final String TEA_METHOD = "homework_tea_info";
	private static final String TAG = HomeworkListActivity.class
			.getSimpleName();
	private HomeworkListAdapter adapter;
	private ImageButton btnNextMonth, btnPreMonth;
	private CustomDate customDate;
	private TextView date_tv;
	private PullToRefreshListView refresh_lv;
	private List<HomeWork> homeworkList = new ArrayList<HomeWork>();
	private String method = "";
	private String issh = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list);
		initAll();
	}

	private void initAll() {
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Reloading in onResume refreshes the list on first display and whenever the user returns
		// from a screen this one opened.
		super.onResume();
		autoRefreshing();
	}

	private void initData() {
		String type = Variables.userInfo.getStatus();
		Log.e("zxx", "----:" + type);
		int status;
		// Any status other than "student" or "teacher" maps to case 2, the reviewer layout.
		if (type.equals("student"))
			status = 0;
		else if (type.equals("teacher"))
			status = 1;
		else
			status = 2;
		switch (status) {
		case 0:
			method = STU_METHOD;
			setViewVisibility(R.id.right_rela, View.GONE);
			setViewVisibility(R.id.right_tv, View.GONE);
			break;
		case 1:
			method = TEA_METHOD;
			setViewVisibility(R.id.right_tv, View.GONE);
			// setViewVisibility returns the view, which is then registered for clicks in the same
			// step.
			View rightView = setViewVisibility(R.id.right_rela, View.VISIBLE);
			setOnClickListener(this, new View[] { rightView });
			break;
		case 2:
			method = TEA_METHOD;
			TextView right_tv = (TextView) setTextViewText(R.id.right_tv, "审核");
			View view = setViewVisibility(R.id.right_rela, View.VISIBLE);
			setOnClickListener(this, new View[] { view, right_tv });
			break;
		}
	}

	private void initViews() {
		customDate = new CustomDate();
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refresh_lv.setOnRefreshListener(this);
		// Adds an empty footer row to the underlying ListView.
		refresh_lv.getRefreshableView().addFooterView(new View(this));
		refresh_lv.setOnItemClickListener(this);
		adapter = new HomeworkListAdapter(this, homeworkList);
		refresh_lv.setAdapter(adapter);
		date_tv = (TextView) setTextViewText(R.id.tvCurrentMonth,
				customDate.toString());
		setTextViewText(R.id.head_title, "作业");
		btnPreMonth = (ImageButton) findViewById(R.id.btnPreMonth);
		btnNextMonth = (ImageButton) findViewById(R.id.btnNextMonth);
		setOnClickListener(this, new int[] { R.id.left_rela });
		setOnClickListener(this, new View[] { date_tv, btnPreMonth,
				btnNextMonth });
		// Sets the next-arrow image for the starting date.
		judgeCanNext();
	}

	private void autoRefreshing() {
		// Ends any refresh in progress before starting a new one, which calls refresh() through
		// onPullDownToRefresh.
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}

	private void refresh() {
		ParamsTask task = new ParamsTask(getParams(
				Variables.userInfo.getSession_key(), issh, customDate),
				method, REFRESH);
		execute(task);
	}

	private Object[] getParams(String session_key, String issh,
			CustomDate customDate) {
		Object[] params;
		// Students send [session key, date]; every other role sends [session key, issh, date],
		// where the date is CustomDate's string form.
		if (method.equals(STU_METHOD)) {
			params = new Object[] { session_key, customDate.toString() };
		} else {
			params = new Object[] { session_key, issh, customDate.toString() };
		}
		return params;
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		refresh();
	}

	/**
	 * Left empty because the mode is only ever PULL_FROM_START.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		refresh_lv.onRefreshComplete();
		// The parsed list replaces the old one and is handed to the adapter by reference.
		homeworkList = JsonParser.getHomeWorkList(result);
		adapter.notifyDataSetChanged(homeworkList);
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		refresh_lv.onRefreshComplete();
		toastShow("网络异常,获取失败");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			startActivity(new Intent(this, HomeworkAdminActivity.class));
			break;
		case R.id.right_rela:
			startActivity(new Intent(this, AddHomeworkActivity.class));
			break;
		case R.id.btnPreMonth:
			customDate.decreaseDay();
			date_tv.setText(customDate.toString());
			autoRefreshing();
			judgeCanNext();
			break;
		case R.id.btnNextMonth:
			// increaseDay reports whether the date moved; the label and list only change when it
			// returns true.
			if (customDate.increaseDay()) {
				date_tv.setText(customDate.toString());
				autoRefreshing();
				judgeCanNext();
			}
			break;
		case R.id.tvCurrentMonth:
			Intent intent = new Intent(this, CalendarActivity.class);
			intent.putExtra("date", customDate);
			// CalendarActivity receives the current date and is expected to return the chosen one
			// in the "date" extra.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offset by one for the pull-to-refresh header row at position 0.
		HomeWork homeWork = homeworkList.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("homework", homeWork);
		// Only homework whose state is "否" gets type 1 in the bundle.
		if (homeWork.getIssumbit().equals("否"))
			bundle.putInt("type", 1);
		Intent intent = new Intent(this, HomeworkDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A RESULT_OK reply must include a CustomDate under "date", or the date label and
			// reload would have no date to use.
			customDate = (CustomDate) data.getSerializableExtra("date");
			date_tv.setText(customDate.toString());
			autoRefreshing();
			judgeCanNext();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void judgeCanNext() {
		// When the current day is shown, the next arrow turns gray. The button stays clickable,
		// and whether the date moves is left to increaseDay.
		if (customDate.isCurrentDay()) {
			btnNextMonth.setImageResource(R.drawable.gray_right_month);
		} else {
			btnNextMonth.setImageResource(R.drawable.right_month);
		}

	}
}
