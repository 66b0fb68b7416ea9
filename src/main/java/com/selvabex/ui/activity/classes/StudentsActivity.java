/*
 * Picker listing the students of a class, with pull-to-refresh. Opening starts a refresh that
 * loads the list through a ParamsTask, and onSuccess replaces the list and re-ticks the students
 * held in selectedList. Taps flip a student's tick, and the confirm button returns the ticked
 * students as a Serializable list under SendRewardActivity.SELECTED_LIST.
 */
package com.selvabex.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.impl.StudentsAdapter;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

public class StudentsActivity extends WcfActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {

	private StudentsAdapter adapter;
	private PullToRefreshListView refresh_lv;
	private List<Student> studentList = new ArrayList<Student>();
	/**
	 * Ticks to restore after a load: first those from the caller, later those captured from the
	 * list before each refresh.
	 */
	private List<Student> selectedList = new ArrayList<Student>();

	private final String getStudentInfo = "cc_get_student_info";
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_students);
		initAll();
	}

	private void initAll() {
		getData();
		initViews();
		autoRefresh();
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("classId")) {
				classId = b.getString("classId");
				// The incoming selection is read only when a classId is present too.
				if (b.containsKey(SendRewardActivity.SELECTED_LIST)) {
					selectedList = (ArrayList<Student>) b
							.getSerializable(SendRewardActivity.SELECTED_LIST);
				}
			}
		}

	}

	private void initViews() {
		adapter = new StudentsAdapter(this, studentList);
		refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		refresh_lv.setAdapter(adapter);
		refresh_lv.setOnRefreshListener(this);
		refresh_lv.setOnItemClickListener(this);
		setTextViewText(R.id.right_tv, R.string.ok);
		setOnClickListener(this, new int[] { R.id.left_rela, R.id.right_tv });
	}

	private void autoRefresh() {
		// Clears any running refresh before starting one, so the list loads on open without a
		// pull.
		refresh_lv.onRefreshComplete();
		refresh_lv.setRefreshing();
	}

	private void getStudentInfo() {
		Object[] params = { Variables.userInfo.getSession_key(), classId };
		ParamsTask task = new ParamsTask(params, getStudentInfo);
		execute(task);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		// The parsed list replaces the old one, so ticks are re-applied from selectedList;
		// selected students missing from the new list are skipped.
		studentList = JsonParser.getStudentList(result);
		for (Student student : selectedList) {
			if (student.isSelect()) {
				// Matches by lastIndexOf, which relies on how Student defines equality.
				int position = studentList.lastIndexOf(student);
				if (position >= 0) {
					studentList.get(position).setSelect(true);
				}
			}
		}
		adapter.notifyDataSetChanged(studentList);
		// Stops the refresh indicator once the adapter has the new data.
		refresh_lv.onRefreshComplete();
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		// On failure the old list and its ticks stay as they were.
		refresh_lv.onRefreshComplete();
		toastShow(R.string.tips_net_error_refresh_retry);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			Bundle bundle = new Bundle();
			// Sends the ticked students even when none are ticked; the caller then hides its
			// label.
			bundle.putSerializable(SendRewardActivity.SELECTED_LIST,
					getSelectedList());
			Intent data = new Intent();
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有下拉刷新头部，需减去1
		position = position - 1;
		Student student = studentList.get(position);
		boolean select = student.isSelect();
		student.setSelect(!select);
		if (select) {
			// Only the tick view changes, without redrawing the whole list.
			adapter.getTickView(position).setVisibility(View.GONE);
		} else {
			adapter.getTickView(position).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 首次加载时列表还空着，保留传入的已选学生
		if (!studentList.isEmpty()) {
			// Saves the current ticks before the reload replaces the list, so they survive a pull.
			selectedList = getSelectedList();
		}
		getStudentInfo();
	}

	private ArrayList<Student> getSelectedList() {
		// A new list, in display order, holding only ticked students; empty when none are ticked.
		ArrayList<Student> selectedList = new ArrayList<Student>();
		for (Student student : studentList) {
			if (student.isSelect()) {
				selectedList.add(student);
			}
		}
		return selectedList;
	}
}
