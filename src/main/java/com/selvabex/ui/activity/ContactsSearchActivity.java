/*
 * Searches the contact members cached in Variables and lets the user pick from the results.
 * onCreate reads the "type" extra to choose the teacher lists, the student lists or both, and
 * flattens their members into sourceDateList. A text watcher then filters that pool on every edit
 * and pushes the matches into the SearchAdapter. On finish, a "tea_stu" launch rebuilds the shared
 * selected lists from the contact groups and reports RESULT_OK.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.adapter.impl.ContactsAdapter;
import com.selvabex.adapter.impl.SearchAdapter;
import com.selvabex.beans.ContactGroup;
import com.selvabex.beans.ContactMember;
import com.selvabex.data.Variables;
import com.selvabex.listener.EmptyTextWatcher;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.CharacterParser;
import com.selvabex.ui.base.BaseActivity;
import com.selvabex.ui.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchActivity extends BaseActivity {

	/**
	 * Only seeds the adapter; it starts empty, so the list shows nothing before the first edit.
	 */
	private List<ContactMember> contactList = new ArrayList<ContactMember>();
	private String type;
	private SearchAdapter adapter;
	private ListView listView;
	private ClearEditText clear_et;
	private TextView tips_tv;
	/**
	 * The full flattened member pool that every query is matched against; filled once in getData.
	 */
	private List<ContactMember> sourceDateList = new ArrayList<ContactMember>();
	private CharacterParser characterParser = new CharacterParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initAll();
	}

	private void initAll() {
		getData();
		initView();
		initAbsListView();
	}

	private void getData() {
		type = getIntent().getExtras().getString("type");
		// "teacher" or "student" picks one group list; any other value, "tea_stu" included, merges
		// the teacher groups followed by the student groups.
		if (type.equals("teacher")) {
			sourceDateList = getMemberList(Variables.teaContactList);
		} else if(type.equals("student")){
			sourceDateList = getMemberList(Variables.stuContactList);
		}else {
			List<ContactGroup> list = new ArrayList<ContactGroup>();
			list.addAll(Variables.teaContactList);
			list.addAll(Variables.stuContactList);
			sourceDateList = getMemberList(list);
		}
	}

	/**
	 * Started from ContactsActivity ("tea_stu"), the picks are handed to the shared selected lists
	 * that it counts; from a group screen, that screen's 确定 stores them.
	 */
	@Override
	public void finish() {
		if (type.equals("tea_stu")) {
			// Fresh adapters are built here only to collect the selections from the shared teacher
			// and student group lists.
			Variables.teaSelectedList = new ContactsAdapter(this, Variables.teaContactList).getSelectedMembers();
			Variables.stuSelectedList = new ContactsAdapter(this, Variables.stuContactList).getSelectedMembers();
			setResult(RESULT_OK);
		}
		super.finish();
	}

	private void initView() {
		clear_et = (ClearEditText) findViewById(R.id.clear_et);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		clear_et.addTextChangedListener(new EmptyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}
		});
	}

	private void initAbsListView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SearchAdapter(this, contactList);
		listView.setAdapter(adapter);
	}

	private void filterData(String filterStr) {
		List<ContactMember> filterDateList = new ArrayList<ContactMember>();
		filterDateList.clear();

		// A member matches if the query appears anywhere in its name, or if the getSelling form of
		// the name starts with the query.
		if (!TextUtils.isEmpty(filterStr)) {
			for (ContactMember contactMember : sourceDateList) {
				String name = contactMember.getMemberName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(contactMember);
				}
			}
			// With no matches, tips_tv takes the list's place, and the adapter keeps the previous
			// results hidden behind it.
			if (filterDateList.size() == 0) {
				tips_tv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}else {
				tips_tv.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged(filterDateList);
		} else {
			// An empty query shows the list again with an empty result set, not the whole pool.
			tips_tv.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged(filterDateList);
		}

	}

	/**
	 * Groups with zero children are skipped, and the other groups' members are appended in group
	 * order, so a member held by two groups appears twice.
	 */
	private List<ContactMember> getMemberList(List<ContactGroup> groupList) {
		List<ContactMember> memberList = new ArrayList<ContactMember>();
		for (ContactGroup contactGroup : groupList) {
			if(contactGroup.getChildCount()==0){
				continue;
			}
			memberList.addAll(contactGroup.getMemberList());
		}
		return memberList;
	}
}
