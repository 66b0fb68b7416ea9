/*
 * Shows one HomeWork from the intent extra "homework": its text fields, a voice button shown only
 * when the voice path is non-empty, and a picture grid. Tapping a picture opens ShowPicActivity3
 * at that index with the full path list. The RecordPlayer is created in initAll, plays on a new
 * thread when the voice button is tapped, is paused in onPause and is stopped in onDestroy, so
 * playback does not outlive the screen.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.adapter.impl.PicShowAdapter;
import com.selvabex.beans.HomeWork;
import com.selvabex.player.RecordPlayer;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

import java.util.ArrayList;

public class HomeworkDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = HomeworkDetailActivity.class
			.getSimpleName();
	private TextView classes;
	private TextView content, date;
	private ImageView record;
	private TextView resource;
	private TextView title;
	private TextView headTitle;
	private GridView gridView;
	private HomeWork homework;
	private RecordPlayer recordPlayer;
	private PicShowAdapter showAapter;
	private android.widget.AdapterView.OnItemClickListener listener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(HomeworkDetailActivity.this,
					ShowPicActivity3.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			// The cast needs getPathList() to return an ArrayList at runtime, since the Bundle
			// only accepts ArrayList<String>.
			bundle.putStringArrayList("pathList",
					(ArrayList<String>) homework.getPathList());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_detail);
		initAll();
	}

	@Override
	protected void onPause() {
		// 页面暂停时暂停播放
		recordPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		recordPlayer.stop();
		super.onDestroy();
	}

	private void initAll() {
		recordPlayer = new RecordPlayer();
		// The launching intent must carry extras with a Serializable HomeWork under "homework";
		// HomeworkAdminActivity and HomeworkListActivity both put it there.
		homework = (HomeWork) getIntent().getExtras().getSerializable(
				"homework");
		initViews();
	}

	private void initViews() {
		resource = (TextView) findViewById(R.id.resource);
		date = (TextView) findViewById(R.id.date);
		title = (TextView) findViewById(R.id.title);
		classes = (TextView) findViewById(R.id.classes);
		content = (TextView) findViewById(R.id.content);
		record = (ImageView) findViewById(R.id.record);
		gridView = (GridView) findViewById(R.id.gridView);

		resource.setText(homework.getRealname());
		title.setText(homework.getTitle());
		date.setText(homework.getTime());
		classes.setText(homework.getClassname());
		content.setText(homework.getContent());
		// An empty or null voice path hides the play button, so onClick only ever plays a
		// non-empty path.
		if (TextUtils.isEmpty(homework.getVoice()))
			record.setVisibility(View.GONE);
		else {
			record.setVisibility(View.VISIBLE);
		}

		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
		headTitle.setText("作业详情");
		showAapter = new PicShowAdapter(this, homework.getPathList());
		gridView.setAdapter(showAapter);
		showAapter.initItemSize(gridView);
		gridView.setOnItemClickListener(listener);
		// The record view is bound by reference and the back area by id; both go to onClick.
		setOnClickListener(this, new View[] { record });
		setOnClickListener(this, new int[] { R.id.left_rela });
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.record:
			Log.e(TAG, homework.getVoice());
			// Playback runs off the UI thread, and each tap starts a separate thread on the same
			// shared player.
			new Thread(new Runnable() {
				public void run() {
					recordPlayer.play(homework.getVoice());
				}
			}).start();
			break;
		case R.id.left_rela:
			finish();
			break;
		}
	}

}
