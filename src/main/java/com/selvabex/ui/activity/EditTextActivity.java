/*
 * Edits one piece of text. initViews fills the title, hint and starting text from the extras. The
 * done button returns the edited text together with the position passed in, so the caller can tell
 * which item was edited. Back finishes without setting a result.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

/**
 * 编辑一段文字：标题 "title"、提示 "hint"、原文 "content"；点"完成"返回 "content" 及原样带回的
 * "position"。
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener {

	private EditText edittext;

	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_edittext);
		initViews();
	}

	private void initViews() {
		Bundle b = getIntent().getExtras();
		// A missing extras bundle is replaced by an empty one, so the lookups below give null or
		// -1.
		if (b == null) {
			b = new Bundle();
		}
		position = b.getInt("position", -1);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText(b.getString("title"));
		TextView right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("完成");

		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setHint(b.getString("hint"));
		String content = b.getString("content");
		if (content != null) {
			edittext.setText(content);
			// Puts the cursor after the last character.
			edittext.setSelection(content.length());
		}
		setOnClickListener(this, R.id.left_rela, R.id.right_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("content", edittext.getText().toString());
			// The position goes back unchanged, or -1 when none was passed.
			b.putInt("position", position);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
