/*
 * Lets the user record audio, name each new recording, browse the recordings found under the
 * Record folder on external storage, delete them, play one back in a dialog and hand it back to
 * the calling screen. onCreate builds the list and its header, both dialogs, the AacRecorder and
 * the header animation, then starts a RecordListTask whose OnFind callback replaces the list
 * contents. The start/pause button steps a three-value state field (NEW, RECORDING, PAUSE) that
 * decides which recorder call runs. Completing stops the recorder, whose onEnd callback with
 * State.END builds a Record and opens the naming dialog; its OK button inserts the record at the
 * top of the list. Choosing a recording in the playback dialog returns it with RESULT_OK.
 */
package com.selvabex.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gy.aac.AbstractRecord;
import com.gy.aac.impl.AacRecorder;
import com.gy.aac.impl.TimeUtils;
import com.gy.record.beans.Record;
import com.nineoldandroids.animation.ValueAnimator;
import com.roamer.slidelistview.SlideListView;
import com.selvabex.adapter.impl.RecordAdapter;
import com.selvabex.asycnTask.MusicSearcher;
import com.selvabex.asycnTask.RecordListTask;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.dialog.ReordPlayDialog;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.FileUtils;
import com.selvabex.ui.base.BaseActivity;
import com.selvabex.ui.view.DrawableTextView;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements View.OnClickListener,
		AbstractRecord.OnRecordListener, ReordPlayDialog.OnInnerClickListener,
		RecordListTask.OnFileListListener {

	/** buff缓冲大小 */
	private static final int BUFF_SIZE = 4096;

	/** 采样率 */
	private static final int SAMPLE_RATE = 16000;

	/** 已经展开 */
	private boolean isExpand;

	/** 录音界面头部 */
	private RelativeLayout record_header;

	/** 录音 */
	private TextView record_tv;

	/** 录音时间 */
	private TextView record_time;

	/** 开始和暂停 */
	private DrawableTextView start_pause_tv;

	/** 停止和编辑 */
	private LinearLayout record_lila;

	/** 编辑 */
	private TextView edit_tv;

	/** 显示列表 */
	private SlideListView slideListView;

	/** 录音界面高度 */
	private float height;

	/** 属性动画 */
	private ValueAnimator valueAnimator;

	/** 录音列表 */
	private List<Record> recordList = new ArrayList<Record>();

	/** 适配器 */
	private RecordAdapter adapter;

	/** 新建 */
	private static final int NEW = 1;

	/** 正在录制 */
	private static final int RECORDING = 2;

	/** 暂停 */
	private static final int PAUSE = 3;

	/** 录音状态 */
	private int state = NEW;

	/** 录音工具 */
	private AacRecorder recorder;

	/** 录音回放 */
	private ReordPlayDialog recordPlayDialog;

	/** 音频名称 */
	private String name;

	/** 命名dialog */
	private MyDialog namingDialog;

	/**刷新任务*/
	private RecordListTask recordListTask;

	/** 记录 */
	private Record record;

	/** 命名输入框 */
	private EditText naming_et;

	/**
	 * Folder that RecordListTask scans for existing recordings; it is computed once, when the
	 * activity instance is created.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/Record";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recordPlayDialog is assigned in initDialog during onCreate, so the dialog exists by the
		// time the activity is destroyed.
		recordPlayDialog.destory();
	}

	@Override
	public void finish() {
		// Every exit through finish resets the recorder first, including the cancel button and the
		// record selection in the playback dialog.
		recorder.reset();
		super.finish();
	}

	private void initAll() {
		initAbsListView();
		initViews();
		initDialog();
		initRecorder();
		initAnimation();
		// Runs last because OnFind writes into the adapter and list that initAbsListView has
		// already set up.
		getRecordList();
	}

	/**
	 * 获取录音列表
	 */
	private void getRecordList() {
		recordListTask = new RecordListTask(path, this);
		recordListTask.setOnFileFindListener(this);
		recordListTask.startScan();
	}

	/**
	 * 对話框的初始化
	 */
	private void initDialog() {
		recordPlayDialog = new ReordPlayDialog(this);
		recordPlayDialog.setWindowAnim(R.style.dialogWindowAnim);
		recordPlayDialog.setOnInnerClickListener(this);

		// The second id array holds cancel and ok, the two ids that onCustomDialogListener.onClick
		// switches on; naming_et is fetched in that listener's init callback.
		namingDialog = new MyDialog(this, R.layout.layout_record_name_dialog,
				new int[] { R.id.naming_et, R.id.cancel, R.id.ok }, new int[] {
						R.id.cancel, R.id.ok });

		namingDialog.setOnCustomDialogListener(onCustomDialogListener);
		namingDialog.setOnShowListener(onShowListener);
	}

	/**
	 * 初始化录音器
	 */
	private void initRecorder() {
		// Records at 16000 Hz with a 4096-byte buffer; this activity receives the progress and end
		// callbacks.
		recorder = new AacRecorder(this, SAMPLE_RATE, BUFF_SIZE);
		recorder.setRecordListener(this);
	}

	/**
	 * 初始化ListView
	 */
	private void initAbsListView() {
		slideListView = (SlideListView) findViewById(R.id.slidelistView);

		adapter = new RecordAdapter(this, recordList);
		addHeader();
		slideListView.setAdapter(adapter);
		slideListView.setOnItemClickListener(onItemClickListener);
		adapter.setOnAdapterListenner(onAdapterListenner);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the header
			if (!adapter.isOpen() && !isExpand && position > 0) {
				Record record = recordList.get(position - 1);
				recordPlayDialog.showAtBottom(record);
			}

		}
	};

	@SuppressLint("InflateParams")
	private void addHeader() {
		// With a null parent the XML root's layout params are dropped, so width and height are set
		// explicitly before the header is added.
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_record_header, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		slideListView.addHeaderView(view);
	}

	private void initViews() {
		record_header = (RelativeLayout) findViewById(R.id.time_rela);
		record_tv = (TextView) findViewById(R.id.record_tv);
		record_time = (TextView) findViewById(R.id.record_time);
		start_pause_tv = (DrawableTextView) findViewById(R.id.start_pause_tv);
		record_lila = (LinearLayout) findViewById(R.id.record_lila);
		edit_tv = (TextView) findViewById(R.id.edit_tv);

		setOnClickListener(this, record_tv, start_pause_tv, edit_tv);
		setOnClickListener(this, R.id.complete_tv, R.id.reset_tv, R.id.cancel);
	}

	private void initAnimation() {
		float density = getResources().getDisplayMetrics().density;
		// Expanded header height is 80 dp converted to pixels; on a screen with density 2.0 this
		// is 160 px.
		height = 80 * density;
		valueAnimator = new ValueAnimator();
		valueAnimator.setDuration(300);
		// The one animator is reused by expand and collapse; each frame writes the rounded
		// animated value into the header's height and relayouts it, e.g. a value of 80.4 gives 80
		// px.
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int h = Math.round((Float) animation.getAnimatedValue());
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) record_header
						.getLayoutParams();
				params.height = h;
				record_header.requestLayout();
			}
		});
	}

	/**
	 * 检查录音名字是否为空或已经存在
	 */
	private boolean canNaming() {
		// Rejects an empty trimmed name or one equal, case-sensitively, to an existing record's
		// name, showing a toast with the reason.
		boolean flag = false;
		// Stores the trimmed text in the name field, which the OK branch of the naming dialog then
		// passes to rename.
		name = naming_et.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			flag = true;
			for (Record record : recordList) {
				if (record.getName().equals(name)) {
					flag = false;
					toastShow("录音已存在");
					return flag;
				}
			}
		} else {
			flag = false;
			toastShow("录音名字不能为空");
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:// 取消
			finish();
			break;
		case R.id.edit_tv:// 编辑
			// Toggles the adapter's edit mode; while it is open, taps on rows do not open the
			// playback dialog.
			if (adapter.isOpen()) {
				adapter.open(false);
				edit_tv.setText("编辑");
			} else {
				adapter.open(true);
				edit_tv.setText("完成");
			}
			break;
		case R.id.record_tv:// 开始录音
			expand();
			break;
		case R.id.reset_tv:// 重置
			// Setting state back to NEW makes the next start/pause tap call start rather than
			// resume.
			state = NEW;
			recorder.stop();
			start_pause_tv.setDrawableTop(R.drawable.ic_stat_start);
			start_pause_tv.setText("开始");
			recorder.reset();
			break;
		case R.id.start_pause_tv:// 开始或者暂停
			// Example cycle: NEW → start → RECORDING; tap → pause → PAUSE; tap → resume →
			// RECORDING. Only reset and complete return the state to NEW.
			switch (state) {
			case NEW:
				recorder.start();
				start_pause_tv.setDrawableTop(R.drawable.ic_stat_pause);
				start_pause_tv.setText("暂停");
				state = RECORDING;
				break;
			case PAUSE:
				recorder.resume();
				start_pause_tv.setDrawableTop(R.drawable.ic_stat_pause);
				start_pause_tv.setText("暂停");
				state = RECORDING;
				break;
			case RECORDING:
				recorder.pause();
				start_pause_tv.setDrawableTop(R.drawable.ic_stat_start);
				start_pause_tv.setText("继续");
				state = PAUSE;
				break;
			}
			break;
		case R.id.complete_tv:// 完成
			// Stopping the recorder ends the recording; naming happens later, in onEnd, when the
			// recorder reports State.END.
			recorder.stop();
			state = NEW;
			start_pause_tv.setDrawableTop(R.drawable.ic_stat_start);
			start_pause_tv.setText("开始");
			collage();
			break;
		}

	}

	/**
	 * 展开录音面板
	 */
	private synchronized void expand() {
		// isExpand blocks row taps while the panel is open; the animator grows the header from 0
		// to height.
		isExpand = true;
		edit_tv.setVisibility(View.GONE);
		record_tv.setVisibility(View.GONE);
		record_lila.setVisibility(View.VISIBLE);
		valueAnimator.setFloatValues(0, height);
		valueAnimator.start();
	}

	/**
	 * 折叠录音面板
	 */
	private synchronized void collage() {
		// Reverses expand: restores the edit and record buttons, hides the stop/complete row and
		// shrinks the header from height to 0.
		isExpand = false;
		edit_tv.setVisibility(View.VISIBLE);
		record_tv.setVisibility(View.VISIBLE);
		record_lila.setVisibility(View.GONE);
		valueAnimator.setFloatValues(height, 0);
		valueAnimator.start();
	}

	private RecordAdapter.OnAdapterListenner onAdapterListenner = new RecordAdapter.OnAdapterListenner() {

		@Override
		public void onAdapterClick(View v, int postion, List<Record> list) {
			switch (v.getId()) {
			case R.id.reduce_iv:// 滑出删除按钮
				// SlideListView rows include the header, so adapter position p is list row p + 1.
				slideListView.openDirect(postion + 1, false);
				break;
			case R.id.delete_record:// 删除
				// Removes the file from the MusicSearcher index and from disk before dropping the
				// entry from recordList and refreshing the adapter.
				String path = list.get(postion).getPath();
				MusicSearcher.getInstance(RecordActivity.this).delete(path);
				FileUtils.deleteFile(path);
				recordList.remove(postion);
				adapter.notifyDataSetChanged(recordList);
				break;
			}
		}
	};

	/** 自定义dialog的回调 */
	private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog) {
			switch (v.getId()) {
			case R.id.cancel:// 取消命名
				// Cancelling the name resets the recorder and adds nothing to the list.
				recorder.reset();
				myDialog.dismiss();
				break;
			case R.id.ok:// 命名
				// Requires onEnd to have built record; rename runs before getSavePath so the
				// stored path reflects the new name.
				if (canNaming()) {
					recorder.rename(name);
					record.setName(name);
					record.setPath(recorder.getSavePath());
					recordList.add(0, record);
					adapter.notifyDataSetChanged(recordList);
					myDialog.dismiss();
				}
				break;
			}
		}

		@Override
		public void init(AbstractDialog myDialog) {
			// Captures the input field once; canNaming and onShow both depend on naming_et being
			// set here.
			naming_et = myDialog.getView(EditText.class, R.id.naming_et);
		}
	};

	/** 自定义dialogshow监听 */
	private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			// Prefills the input with the current save file's name and puts the cursor at its end.
			String path = recorder.getSavePath();
			naming_et.setText(FileUtils.getFileName(path));
			naming_et.setSelection(naming_et.getText().length());
		}
	};

	@Override
	public void onRecordProgress(long duration) {
		record_time.setText(TimeUtils.convertMilliSecondToMinute(duration));
	}

	@Override
	public void onEnd(long duration, AbstractRecord.State state) {
		// Only State.END builds a Record (name, path, date, size, duration) and asks for a name;
		// any other end state does nothing.
		if (state == AbstractRecord.State.END) {
			String path = recorder.getSavePath();
			String date = recorder.getDate();
			record = new Record(FileUtils.getFileName(path), path, date,
					FileUtils.getFileSize(path),
					FileUtils.getRecordDuration(this, path));
			namingDialog.showAtCenter();
		}
	}

	@Override
	public void onClick(View v, AbstractDialog myDialog, Record record) {
		switch (v.getId()) {
		case R.id.select:
			// Returns the chosen Record as a serializable "record" extra with RESULT_OK, then
			// closes the dialog and the activity.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("record", record);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			myDialog.dismiss();
			finish();
			break;
		}
	}

	@Override
	public void OnFind(List<Record> list) {
		// Replaces the list reference with the scan result and hands it to the adapter; later adds
		// and deletes act on this new list.
		recordList = list;
		adapter.notifyDataSetChanged(recordList);
	}
}
