/*
 * Form for giving a reward to students of a class: the user picks students on StudentsActivity,
 * sets a star level and types a reason. The chosen students travel both ways as a Serializable
 * list under SELECTED_LIST, so the picker can show the current ticks and hand back the new
 * selection. isCanSend validates the form and fills the request fields, then sendReward posts them
 * and onSuccess or onError reports the result.
 */
package com.selvabex.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.data.Variables;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.DateUtils;
import com.selvabex.ui.base.WcfActivity;
import com.selvabex.ui.view.StarView;

import java.util.ArrayList;

public class SendRewardActivity extends WcfActivity implements
		View.OnClickListener {
	private EditText contentEt;
	private StarView starView;
	private TextView students;
	/**
	 * Replaced whole by each picker result; read for the ids and display names.
	 */
	private ArrayList<Student> selectedList = new ArrayList<Student>();
	private LoadingDialog loadingDialog;

	public static final String SELECTED_LIST = "selectedList";
	/**
	 * reason, studentId, star and date are set only by an isCanSend that passes, and are read by
	 * sendReward.
	 */
	private String classId, reason, studentId, star, date;
	private final String sendReward = "cc_send_reward";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_reward);
		initAll();
	}

	private void initAll() {
		getData();
		initViews();
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("classId")) {
				classId = b.getString("classId");
			}
		}
	}

	private void initViews() {
		setTextViewText(R.id.head_title, R.string.send_reward);
		setTextViewText(R.id.right_tv, R.string.submit);
		setOnClickListener(this, new int[] { R.id.left_rela, R.id.select_stu,
				R.id.right_tv });
		students = (TextView) findViewById(R.id.students);
		starView = (StarView) findViewById(R.id.starView);
		contentEt = (EditText) findViewById(R.id.content_et);
		loadingDialog = new LoadingDialog(this);
	}

	private boolean isCanSend() {
		// Checks students, then stars, then reason, and shows a hint for the first one missing.
		if (selectedList.size() == 0) {
			toastShow(R.string.tips_select_one_student);
		} else {
			int count = starView.getStarLevel();
			if (count == 0) {
				toastShow(R.string.tips_select_reward_star);
			} else {
				reason = contentEt.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					toastShow(R.string.tips_export_reward_reason);
				} else {
					studentId = getStudentId();
					// Star count as text, e.g. 3 becomes "3".
					star = count + "";
					// The send time is taken when the form passes, not when the screen opened.
					date = DateUtils.getDateTime();
					return true;
				}
			}
		}
		return false;
	}

	private void sendReward() {
		Object[] params = { Variables.userInfo.getSession_key(), classId,
				studentId, star, reason, date };
		ParamsTask task = new ParamsTask(params, sendReward, loadingDialog);
		execute(task);
	}

	private String getStudentId() {
		StringBuilder sb = new StringBuilder();
		// Joins ids with commas and drops the trailing one, e.g. ids 7 and 12 give "7,12"; an
		// empty list gives "".
		for (Student student : selectedList) {
			sb.append(student.getId()).append(",");
		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	private String getStudentName() {
		StringBuilder sb = new StringBuilder();
		for (Student student : selectedList) {
			sb.append(student.getName()).append(",");
		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		if (JsonParser.isSuccess(result)) {
			toastShow(R.string.tips_send_success);
			setResult(RESULT_OK);
			finish();
		} else {
			toastShow(JsonParser.getErrorCode(result));
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow(R.string.tips_send_reward_fail);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			if (isCanSend()) {
				sendReward();
			}
			break;
		case R.id.select_stu:
			intent = new Intent(this, StudentsActivity.class);
			Bundle b = new Bundle();
			b.putString("classId", classId);
			// The current selection goes along so the picker can restore its ticks.
			b.putSerializable(SELECTED_LIST, selectedList);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The request code is not checked since this screen starts only the picker. A null
			// list leaves the label as it was; an empty one clears and hides it.
			selectedList = (ArrayList<Student>) data.getExtras().getSerializable(
					SELECTED_LIST);
			if (selectedList != null) {
				if (selectedList.size() == 0) {
					students.setText("");
					students.setVisibility(View.GONE);
				} else {
					students.setText(getStudentName());
					students.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
