/*
 * Lets the user pick classes from a list of all classes, with the classes already picked shown in
 * a grid below it; both views are backed by shared lists in Variables. The class list comes from
 * Variables.userSchoolGradeList when it is already cached, otherwise from the "getbj" request.
 * Clicks reported by either adapter make the other adapter redraw, so the two views stay in step.
 * The confirm button only returns RESULT_OK, so callers read the picked classes from
 * Variables.selectedClassList.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.ClassSelectLvAdapter;
import com.selvabex.adapter.impl.SelectedClassAdapter;
import com.selvabex.beans.SchoolClass;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.List;

/**
 * 班级列表的界面
 */
public class ClassSelectActivity extends WcfActivity implements View.OnClickListener,
		AbstractAdapter.OnAdapterListenner<SchoolClass> {

	private ImageView back;

	private TextView head_title, ok;

	private ScrollView scrollView;

	private ClassSelectLvAdapter lv_adapter;

	private SelectedClassAdapter selected_adapter;

	/**
	 * Remote method name that getbj sends through ParamsTask.
	 */
	private final String method = "getbj";

	private ListView listView;

	private GridView selected_grideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_select);
		initViews();
		initAbsListViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_image);

		head_title = (TextView) findViewById(R.id.head_title);
		ok = (TextView) findViewById(R.id.right_tv);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		head_title.setVisibility(View.VISIBLE);
		ok.setVisibility(View.VISIBLE);

		head_title.setText("选择班级");
		ok.setText("确定");

		scrollView.smoothScrollTo(0, 0);

		setOnClickListener(this, back, ok);
	}

	private void initAbsListViews() {
		listView = (ListView) findViewById(R.id.listView);
		selected_grideView = (GridView) findViewById(R.id.selected_gridView);
		/** 班级列表的本地缓存 */
		if (Variables.userSchoolGradeList != null) {
			lv_adapter = new ClassSelectLvAdapter(this, Variables.userSchoolGradeList);
			listView.setAdapter(lv_adapter);
		} else {
			getbj();
		}

		// The grid is bound to the shared Variables.selectedClassList rather than to a copy, which
		// is why no result Intent data is needed on confirm.
		selected_adapter = new SelectedClassAdapter(this, Variables.selectedClassList);
		selected_grideView.setAdapter(selected_adapter);
		selected_adapter.setOnAdapterListenner(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.right_tv:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	public void getbj() {
		// The request carries a single empty-string parameter.
		Object[] params = { "" };
		ParamsTask getbj = new ParamsTask(params, method);
		execute(getbj);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {

		// Storing the parsed list in Variables lets the next opening of this screen skip the
		// request.
		Variables.userSchoolGradeList = JsonParser.getSchoolGradeList(result);
		// lv_adapter is still null here when the cache was empty in initAbsListViews, so the
		// adapter is created on the first response and only refreshed after that.
		if (lv_adapter == null) {
			lv_adapter = new ClassSelectLvAdapter(this, Variables.userSchoolGradeList);
			listView.setAdapter(lv_adapter);
		} else {
			lv_adapter.notifyDataSetChanged(Variables.userSchoolGradeList);
		}
		toastShow("成功");
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {

		toastShow("网络异常,获取班级列表失败");

	}

	@Override
	public void onAdapterClick(View v, int position, List<SchoolClass> list, AbstractAdapter<SchoolClass> adapter, AbstractAdapter<SchoolClass>.DataViewHolder holder) {
		// A click in one adapter can change the shared selection, so the other adapter is redrawn
		// to match it.
		if (adapter.equals(selected_adapter)) {
			lv_adapter.notifyDataSetChanged();
		} else {
			selected_adapter.notifyDataSetChanged();
		}
	}
}
