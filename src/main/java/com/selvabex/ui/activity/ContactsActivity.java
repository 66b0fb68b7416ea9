/*
 * Entry screen for picking message recipients, with one row for teachers, one for students, and a
 * search entry. On creation it fetches the teacher and student contact lists for the current
 * session, but only those not yet cached in Variables. Each row opens ContactsGroupActivity with a
 * "type" extra, and search opens ContactsSearchActivity once both lists are loaded. When a child
 * screen returns RESULT_OK, the matching "已选 N 人" counters are redrawn from
 * Variables.teaSelectedList and Variables.stuSelectedList. Confirming returns RESULT_OK, and the
 * selections stay in those shared lists.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lordevex.loading.interf.AsycnDialog;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.beans.UserInfo;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;
import com.selvabex.ui.view.LoadingView;

/**
 * 联系人列表
 * 
 */
public class ContactsActivity extends WcfActivity implements View.OnClickListener {

	private static final String TAG = ContactsActivity.class.getSimpleName();

	private final String tea_method = "get_contacts_tea", stu_method = "get_contacts_stu";

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide which counter
	 * to redraw, and ALL redraws both.
	 */
	private static final int TEACHER = 1, STUDENT = 2, ALL = 3;

	private TextView head_title, ok, teaNum, stuNum;

	private ParamsTask teaTask, stuTask;

	private AsycnDialog dialog;

	private LoadingView loadingView;

	/**
	 * Read once when the activity is created; getContact takes the session key from it.
	 */
	private UserInfo userInfo = Variables.userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts);
		initAll();
	}

	private void initAll() {
		initViews();
		getContact();
	}

	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("联系人");
		ok = (TextView) findViewById(R.id.right_tv);
		ok.setText("确定");
		loadingView = (LoadingView) findViewById(R.id.loadingView);

		teaNum = (TextView) findViewById(R.id.teaNum);
		stuNum = (TextView) findViewById(R.id.stuNum);

		// Counters start from the current shared selections, e.g. "已选0人" when nothing has been
		// picked yet.
		teaNum.setText("已选" + Variables.teaSelectedList.size() + "人");
		stuNum.setText("已选" + Variables.stuSelectedList.size() + "人");

		setOnClickListener(this, ok);
		setOnClickListener(this, R.id.first_item, R.id.second_item, R.id.search_tv, R.id.left_rela);

	}

	private void getContact() {
		// Both tasks share this one dialog bound to loadingView.
		dialog = new AsycnDialog(loadingView);

		// The same parameter array, holding only the session key, is used for both requests.
		Object[] params = { userInfo.getSession_key() };

		teaTask = new ParamsTask(params, tea_method, "teaTask", dialog);
		stuTask = new ParamsTask(params, stu_method, "stuTask", dialog);

		// Only lists that are still null are fetched, so a list cached by an earlier visit or by
		// ContactsGroupActivity is reused without a request.
		if (Variables.teaContactList == null) {
			execute(teaTask);
		}
		if (Variables.stuContactList == null) {
			execute(stuTask);
		}
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String taskName = wcfTask.getName();

		if (taskName.equals("teaTask")) {
			Variables.teaContactList = JsonParser.getTeacherContactsList(result);
		} else if (taskName.equals("stuTask")) {
			Variables.stuContactList = JsonParser.getTeacherContactsList(result);
		}

		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow("网络异常,获取联系人失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_rela:
			finish();
			break;

		case R.id.right_tv:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.first_item:
			Bundle b = new Bundle();
			Intent intent = new Intent(this, ContactsGroupActivity.class);
			b.putString("type", "teacher");
			intent.putExtras(b);
			startActivityForResult(intent, TEACHER);
			break;

		case R.id.second_item:
			Bundle b2 = new Bundle();
			Intent intent2 = new Intent(this, ContactsGroupActivity.class);
			b2.putString("type", "student");
			intent2.putExtras(b2);
			startActivityForResult(intent2, STUDENT);
			break;
		case R.id.search_tv:
			// Search needs both lists in memory, so it is blocked until both cached lists are
			// non-null.
			if (Variables.teaContactList != null && Variables.stuContactList != null) {
				Intent intent3 = new Intent(this, ContactsSearchActivity.class);
				Bundle b3 = new Bundle();
				b3.putString("type", "tea_stu");
				intent3.putExtras(b3);
				startActivityForResult(intent3, ALL);
			} else {
				toastShow("请等待联系人加载完成");
			}

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or back-pressed child screens leave the counters unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TEACHER:
				refreshTea();
				break;

			case STUDENT:
				refreshStu();
				break;

			case ALL:
				refreshTea();
				refreshStu();
				break;
			}
		}
	}

	private void refreshTea() {
		// An empty selection hides the counter instead of showing zero.
		if (Variables.teaSelectedList.size() > 0) {
			teaNum.setVisibility(View.VISIBLE);
			teaNum.setText("已选" + Variables.teaSelectedList.size() + "人");
		} else {
			teaNum.setVisibility(View.GONE);
		}
	}

	private void refreshStu() {
		if (Variables.stuSelectedList.size() > 0) {
			stuNum.setVisibility(View.VISIBLE);
			stuNum.setText("已选" + Variables.stuSelectedList.size() + "人");
		} else {
			stuNum.setVisibility(View.GONE);
		}
	}
}
