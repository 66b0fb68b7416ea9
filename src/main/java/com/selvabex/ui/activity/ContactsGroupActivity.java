/*
 * Shows one group of contacts, teachers or students depending on the "type" extra, as an
 * expandable pull-to-refresh list with a search header. Contacts come from the matching cached
 * list in Variables, or from a request that then fills that cache. Confirming copies the adapter's
 * selected members into Variables.teaSelectedList or stuSelectedList and returns RESULT_OK, which
 * ContactsActivity uses to redraw its counters. Going back clears the adapter's selection before
 * finishing.
 */
package com.selvabex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.ContactsAdapter;
import com.selvabex.beans.ContactGroup;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 * 
 */
public class ContactsGroupActivity extends WcfActivity implements View.OnClickListener {

	private static final String TAG = ContactsGroupActivity.class.getSimpleName();

	private TextView head_title, ok, groupTitle;

	private ExpandableListView ex_lv;

	private String type;

	private ContactsAdapter adapter;

	private List<ContactGroup> contactGroupList;

	private ParamsTask contactTask;

	private PullToRefreshExpandableListView ex_refresh_lv;

	/**
	 * Read when the activity is created, so Variables.userInfo must be non-null before this screen
	 * starts.
	 */
	private String session_key = Variables.userInfo.getSession_key();

	/**
	 * Chosen by getData from the type; any type other than "teacher" selects the student method.
	 */
	private String method = "get_contacts_tea";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_group);

		initAll();
	}

	/**
	 * The order matters: addHeader, called from initAbsListView, assigns groupTitle and initViews
	 * assigns head_title, and getData writes to both and sets type, which the branch below reads.
	 */
	private void initAll() {
		initAbsListView();
		initViews();
		getData();
		// A cached list is shown without a request; when there is no cache, refresh fetches it.
		if (type.equals("teacher") && Variables.teaContactList != null) {
			contactGroupList = Variables.teaContactList;
			adapter.notifyDataSetChanged(contactGroupList);
		} else if (type.equals("student") && Variables.stuContactList != null) {
			contactGroupList = Variables.stuContactList;
			adapter.notifyDataSetChanged(contactGroupList);
		} else {
			refresh();
		}
	}

	private void initAbsListView() {
		ex_refresh_lv = (PullToRefreshExpandableListView) findViewById(R.id.ex_refresh_lv);
		ex_lv = ex_refresh_lv.getRefreshableView();
		ex_refresh_lv.setOnRefreshListener(onRefreshListener);
		addHeader();
		contactGroupList = new ArrayList<ContactGroup>();
		adapter = new ContactsAdapter(this, contactGroupList);
		ex_lv.setAdapter(adapter);
	}

	private void getData() {
		type = getIntent().getExtras().getString("type");

		if (type.equals("teacher")) {
			method = "get_contacts_tea";
			groupTitle.setText("部门");
			head_title.setText("学校教师");
		} else {
			method = "get_contacts_stu";
			head_title.setText("学生");
			groupTitle.setText("班级");
		}
	}

	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		ok = (TextView) findViewById(R.id.right_tv);
		ok.setText("确定");

		setOnClickListener(this, ok);
		setOnClickListener(this, R.id.left_rela, R.id.search_tv);
	}

	@SuppressLint("InflateParams") private void addHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.include_seach, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		// The search header is added as the first row of the list, and its group_type label is set
		// by getData.
		ex_lv.addHeaderView(view);

		groupTitle = (TextView) view.findViewById(R.id.group_type);
	}

	public void autoRefresh() {
		ex_refresh_lv.onRefreshComplete();
		ex_refresh_lv.setRefreshing();
	}

	private PullToRefreshBase.OnRefreshListener<ExpandableListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			refresh();
		}
	};

	private void refresh() {
		Object[] params = { session_key };
		// No task name is given, since onSuccess handles only this one kind of request.
		contactTask = new ParamsTask(params, method);
		execute(contactTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {

		toastShow("获取列表成功");
		ex_refresh_lv.onRefreshComplete();
		// Both types are parsed with the same parser, and the result becomes both the adapter's
		// data and the shared cache for this type.
		contactGroupList = JsonParser.getTeacherContactsList(result);
		adapter.notifyDataSetChanged(contactGroupList);
		if (type.equals("teacher")) {
			Variables.teaContactList = contactGroupList;
		} else {
			Variables.stuContactList = contactGroupList;
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		ex_refresh_lv.onRefreshComplete();
		toastShow("网络异常,获取联系人失败 ");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			// Clears the selection before leaving, so backing out does not keep half-made picks.
			adapter.clearSelect();
			finish();
			break;
		case R.id.right_tv:
			if (type.equals("teacher")) {
				// Only the group for the current type is replaced; the other group's selection is
				// left as it was.
				Variables.teaSelectedList = adapter.getSelectedMembers();
				Log.e(TAG, Variables.teaSelectedList.size() + "");
			} else {
				Variables.stuSelectedList = adapter.getSelectedMembers();
				Log.e(TAG, Variables.stuSelectedList.size() + "");
			}
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.search_tv:
			Intent intent = new Intent(this, ContactsSearchActivity.class);
			Bundle b = new Bundle();
			b.putString("type", type);
			intent.putExtras(b);
			// Started without a request code, so this screen does not react to what search
			// returns.
			startActivity(intent);
			break;
		}
	}
}
