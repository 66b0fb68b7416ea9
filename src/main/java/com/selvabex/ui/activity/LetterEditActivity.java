/*
 * Lets a user write a message with name, contact, mail and content and submit it through the
 * "words" call. Tapping the header's submit text runs isCanSend, which reads and trims the fields
 * and requires name and content. Only then does send build a ParamsTask that shows the loading
 * dialog. Any success response shows a pending-review toast and closes the screen; errors only
 * show a toast.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.data.Variables;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

public class LetterEditActivity extends WcfActivity implements View.OnClickListener
{
	// task
	private ParamsTask leaveLetterTask;

	// dialog
	private LoadingDialog loadingDialog;

	// views
	private TextView head_title;
	private EditText name_et;
	private EditText contact_way_et;
	private EditText mail_et;
	private EditText content_et;
	private TextView right_tv;

	// datas
	private String session_key;
	private String name;
	private String contact_way;
	private String mail;
	private String content;
	private String method = "words";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letter_edit);
		// initData must run before any send so that session_key is set.
		initData();
		initViews();
	}

	private void initData()
	{
		if (Variables.userInfo == null)
		{
			// With no logged-in user, a fixed literal key is sent in place of a session key.
			session_key = "gus0";
		}
		else
		{
			session_key = Variables.userInfo.getSession_key();
		}
	}

	private void initViews()
	{
		right_tv = (TextView) findViewById(R.id.right_tv);
		head_title = (TextView) findViewById(R.id.head_title);
		name_et = (EditText) findViewById(R.id.name_et);
		contact_way_et = (EditText) findViewById(R.id.contact_way_et);
		mail_et = (EditText) findViewById(R.id.mail_et);
		content_et = (EditText) findViewById(R.id.content_et);

		// 头部
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("留言编辑");
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("提交");

		setOnClickListener(this, R.id.left_image);
		right_tv.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask)
	{
		// The result text is not examined; any successful response counts as sent.
		toastShow("留言成功,请等待审核");
		finish();
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask)
	{
		toastShow("网络异常,留言失败");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_image:
			finish();
			break;
		case R.id.right_tv:
			if (isCanSend())
			{
				send();
			}
			break;
		}
	}

	private void send()
	{
		// The values come from the last isCanSend call, and their order here is name, mail,
		// contact_way, which differs from the form order.
		Object[] params = new Object[]
		{ session_key, name, mail, contact_way, content };
		leaveLetterTask = new ParamsTask(params, method, "", loadingDialog);
		execute(leaveLetterTask);
	}

	private boolean isCanSend()
	{
		name = name_et.getText().toString().trim();
		if (TextUtils.isEmpty(name))
		{
			toastShow("请输入姓名");
			return false;
		}
		content = content_et.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			toastShow("请输入留言内容");
			return false;
		}
		// Contact and mail are optional and may be sent as empty strings.
		contact_way = contact_way_et.getText().toString().trim();
		mail = mail_et.getText().toString().trim();
		return true;
	}
}
