/*
 * Screen for composing and sending a notice with a title, body text, receivers, photos and an
 * optional voice recording. Receivers, photos and recordings come back from other activities
 * through onActivityResult, and the selected photos and contacts live in shared lists on Variables
 * rather than in this activity. Tapping send runs isSend to validate, then builds a ten-slot
 * parameter array. An ExtraRunTask rewrites the photo and recording slots into upload strings
 * before the wrapped ParamsTask calls the "send_notice" service. The server reply arrives in
 * onSuccess or onError.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gy.record.beans.Record;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ExtraRunTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.NoticePicAdapter;
import com.selvabex.beans.ContactMember;
import com.selvabex.beans.Photo;
import com.selvabex.beans.UserInfo;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.dialog.ReordPlayDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.Base64Utils;
import com.selvabex.tools.FileUtils;
import com.selvabex.tools.StringUtils;
import com.selvabex.ui.base.WcfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddNoticeActivity extends WcfActivity implements View.OnClickListener {

	private static final String TAG = AddNoticeActivity.class.getSimpleName();

	private TextView head_title;

	private TextView right_tv, selected_num, record_tv;

	private EditText title_et, content_et;

	private MyDialog typeDialog, recordDialog;

	private LoadingDialog loadingDialog;

	private ReordPlayDialog recordPlayDialog;

	private GridView gridView;

	private ParamsTask sendTask;

	private ExtraRunTask wrapTask;

	private UserInfo userInfo = Variables.userInfo;

	private List<Photo> photoList = new ArrayList<Photo>();

	/**
	 * Camera output directory on external storage; each captured photo is written here under a
	 * millisecond-timestamp name.
	 */
	public static String path = Environment.getExternalStorageDirectory().toString() + "/notice/";

	/**
	 * Static so the camera result handler can find the file chosen before the camera was launched;
	 * it holds only the most recent capture path.
	 */
	public static String temp_path;

	private String receiverid, receiveruser, title, content;

	private Record record;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int RECEIVER = 2, CAMERE = 3, ALBUM = 4, RECORD = 5, SHOW_PIC = 6;

	private NoticePicAdapter adapter;

	private static final String method = "send_notice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_notice);
		initAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the activity is torn down so the shared add-notice selections kept in
		// Variables are handed to its reset hook.
		Variables.clearAddNotice();
	}

	private void initAll() {
		initViews();
		initAbsListView();
		initDialog();
	}

	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		right_tv = (TextView) findViewById(R.id.right_tv);
		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);
		selected_num = (TextView) findViewById(R.id.selected_num);
		record_tv = (TextView) findViewById(R.id.record_tvs);
		((RelativeLayout) findViewById(R.id.record_lila)).setVisibility(View.GONE);
		head_title.setText("通知编辑");
		right_tv.setText("发送");
		head_title.setVisibility(View.VISIBLE);
		setOnClickListener(this, new int[] { R.id.receiver_lila, R.id.record_lila, R.id.left_rela });
		setOnClickListener(this, new View[] { right_tv, record_tv });
	}

	private void initAbsListView() {
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new NoticePicAdapter(this, photoList);
		gridView.setAdapter(adapter);
		// Called after setAdapter so the adapter can size its cells from the grid.
		adapter.initItemSize(gridView);
		gridView.setOnItemClickListener(onItemClickListener);
	}

	private void initDialog() {
		typeDialog = new MyDialog(this, R.layout.layout_getpic_type_popup, new int[] { R.id.take_photo, R.id.alnum, R.id.cancle }, new int[] {
				R.id.take_photo, R.id.alnum, R.id.cancle });
		typeDialog.setOnCustomDialogListener(onCustomDialogListener);
		recordDialog = new MyDialog(this, R.layout.layout_record_select_dialog, new int[] { R.id.title, R.id.test_listen, R.id.del_current,
				R.id.reselect, R.id.cancle }, new int[] { R.id.test_listen, R.id.del_current, R.id.reselect, R.id.cancle });
		loadingDialog = new LoadingDialog(this);
		recordPlayDialog = new ReordPlayDialog(this);
		recordPlayDialog.setWindowAnim(R.style.dialogWindowAnim);
		recordPlayDialog.setOnInnerClickListener(onInnerClickListener);
		typeDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		recordDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		// The same listener serves both typeDialog and recordDialog, because their button ids do
		// not overlap.
		recordDialog.setOnCustomDialogListener(onCustomDialogListener);
	}

	// 播放对话弹出框中按钮的点击事件
	private ReordPlayDialog.OnInnerClickListener onInnerClickListener = new ReordPlayDialog.OnInnerClickListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog, Record record) {
			switch (v.getId()) {
				case R.id.select:
					myDialog.dismiss();
					break;
			}
		}
	};

	// 发送前将录音和图片文件转换为上传参数
	private ExtraRunTask.ExtraRunnable extraRunnable = new ExtraRunTask.ExtraRunnable() {

		@Override
		public Object[] onExecute(Object[] params) {
			// Slots 6 and 7 arrive holding photoList but are encoded from
			// Variables.selectedPhotoList; after any photo result the two are the same list.
			params[6] = Base64Utils.getZipBase64Str(Variables.selectedPhotoList);
			params[7] = Base64Utils.getZipTitle2(Variables.selectedPhotoList);
			// Slot 8 holds the Record object or null; a recording named "r1" becomes its zipped
			// Base64 content in slot 8 and "r1.aac^" in slot 9, while null leaves both slots as
			// empty strings.
			if (params[8] != null) {
				Record record = (Record) params[8];
				params[8] = Base64Utils.getZipBase64Str(record.getPath());
				params[9] = record.getName() + ".aac^";
			}else {
				params[8]="";
				params[9]="";
			}
			return params;
		}
	};

	// 异步回调
	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		// On success the screen closes; otherwise the error code parsed from the reply is shown
		// and the user stays on the form.
		if (JsonParser.isSuccess(result)) {
			toastShow("发送成功");
			finish();
		} else toastShow(JsonParser.getErrorCode(result));
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow("网络异常,发送通知失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record_lila:
				Intent intent = new Intent(this, RecordActivity.class);
				startActivityForResult(intent, RECORD);
				break;
			case R.id.receiver_lila:
				Intent intent2 = new Intent(this, ContactsActivity.class);
				startActivityForResult(intent2, RECEIVER);
				break;
			case R.id.record_tvs:
				// With a recording already chosen, the tap opens the listen, delete and re-record
				// dialog; without one it goes straight to recording.
				if (record != null) recordDialog.showAtBottom();
				else {
					Intent intent3 = new Intent(this, RecordActivity.class);
					startActivityForResult(intent3, RECORD);
				}
				break;
			case R.id.left_rela:
				finish();
				break;
			case R.id.right_tv:
				send();
				break;
		}
	}

	private void send() {
		if (isSend()) {
			// Order matters: extraRunnable overwrites indexes 6 to 9 by position, so the two photo
			// slots and the two record slots must stay at these places.
			Object[] params = new Object[] { userInfo.getSession_key(), userInfo.getName(), receiverid, receiveruser, title, content,
					photoList, photoList, record, record };
			Log.e(method,"Object[]"+userInfo.getName()+"-"+receiverid+"-"+receiveruser+"-"+title+"-"+content+"-"+photoList+"-"+photoList+"-"+record+record);
			sendTask = new ParamsTask(params, method, "", loadingDialog);
			wrapTask = new ExtraRunTask(sendTask);
			// The extra runnable runs before the wrapped send task, which turns the raw lists and
			// Record into upload strings.
			wrapTask.setExtraRunnable(extraRunnable);
			execute(wrapTask);
		}
	}

	private boolean isSend() {
		// Checks run in a fixed order: title, then receiver, then at least one of text, recording
		// or photo, then upload size. Only the first failure is toasted, and content is read only
		// after the first two pass.
		boolean can = false;
		title = title_et.getText().toString().trim();
		if (TextUtils.isEmpty(title)) toastShow("标题不能为空");
		else if (TextUtils.isEmpty(receiverid)) toastShow("接收人不能为空");
		else {
			content = content_et.getText().toString().trim();
			if (TextUtils.isEmpty(content) && record == null && Variables.selectedPhotoList.size() == 0) toastShow("正文、图片、录音需至少选择一项");
			else if (!Base64Utils.canUpload(photoList)) toastShow("内存不足,请减少图片");
			else can = true;
		}
		return can;
	}

	// 选择图片类型和录音操作的dialog的点击事件
	private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog dialog) {
			switch (v.getId()) {
				case R.id.take_photo:// 点击拍照获取图片
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera is given a file Uri as EXTRA_OUTPUT, so the full image is written
					// to temp_path rather than returned in the result Intent.
					temp_path = path + System.currentTimeMillis() + ".jpg";
					FileUtils.createFile(temp_path);
					File file = new File(temp_path);
					Uri mOutPutFileUri = Uri.fromFile(file);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					startActivityForResult(intent, CAMERE);
					break;
				case R.id.alnum:// 进入相册
					Intent intent2 = new Intent(AddNoticeActivity.this, AlbumOneActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("position", 0);
					intent2.putExtras(bundle2);
					startActivityForResult(intent2, ALBUM);
					break;
				case R.id.test_listen:// 播放录音
					if (record != null) recordPlayDialog.showAtBottom(record);
					break;
				case R.id.del_current:// 删除已经选择的录音
					record_tv.setText("无");
					record_tv.setBackgroundDrawable(null);
					record_tv.setTextColor(getResources().getColor(R.color.a3_gray));
					// Clearing record makes isSend require text or a photo again, and makes the
					// next record_tv tap start recording directly.
					record = null;
					break;
				case R.id.reselect:// 重新录音
					Intent intent3 = new Intent(AddNoticeActivity.this, RecordActivity.class);
					startActivityForResult(intent3, RECORD);
					break;
			}
			// Each button, including cancel, closes the dialog that was clicked.
			dialog.dismiss();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last grid cell opens the camera or album chooser; with a count of 4, position 3
			// opens the dialog and positions 0 to 2 open the preview at that index.
			if (position == adapter.getCount() - 1) {
				typeDialog.showAtBottom();
			} else {
				Intent intent2 = new Intent(AddNoticeActivity.this, ShowPicActivity2.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("position", position);
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, SHOW_PIC);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, but the superclass is still notified below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RECEIVER:
					// Left-to-right evaluation adds the two sizes before the string concatenation,
					// so 2 teachers and 3 students show "5".
					selected_num.setText(Variables.teaSelectedList.size() + Variables.stuSelectedList.size() + "");
					List<ContactMember> receiverList = new ArrayList<ContactMember>();
					receiverList.addAll(Variables.teaSelectedList);
					receiverList.addAll(Variables.stuSelectedList);
					// Teachers come before students, so the id and name strings are built in that
					// order.
					receiverid = StringUtils.subIdStr(receiverList);
					receiveruser = StringUtils.subNameStr(receiverList);
					break;
				case CAMERE:
					// temp_path is the file the camera wrote to; its size is recorded with the new
					// photo.
					Photo photo = new Photo("", temp_path, "", FileUtils.getFileSize(temp_path), true);
					Variables.selectedPhotoList.add(photo);
					// From here photoList is the same object as the shared selection list, so
					// later album and preview edits show up without copying.
					photoList = Variables.selectedPhotoList;
					adapter.notifyDataSetChanged(photoList);
					break;
				case ALBUM:
					photoList = Variables.selectedPhotoList;
					adapter.notifyDataSetChanged(photoList);
					break;
				case RECORD:
					// Expects RecordActivity to return a serializable Record under the key
					// "record".
					record = (Record) data.getExtras().getSerializable("record");
					record_tv.setText(record.getName());
					record_tv.setTextColor(Color.WHITE);
					record_tv.setBackgroundResource(R.drawable.shape_selected_record_bg);
					break;
				case SHOW_PIC:
					photoList = Variables.selectedPhotoList;
					adapter.notifyDataSetChanged(photoList);
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
