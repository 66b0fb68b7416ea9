/*
 * Screen for publishing a class post made of text and photos. The photos live in the shared static
 * Variables.selectedPhotoList. The camera, album and preview screens each change it, and
 * onActivityResult points the grid adapter at it again on return. Publishing checks the text,
 * builds a parameter array and wraps the request in an ExtraRunTask whose extraRunnable fills the
 * photo slots before it runs. onSuccess or onError reports the outcome, and a success returns
 * RESULT_OK and closes.
 */
package com.selvabex.ui.activity.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lordevex.loading.impl.SendPictureAdapter;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ExtraRunTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.beans.Photo;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.Base64Utils;
import com.selvabex.tools.FileUtils;
import com.selvabex.ui.activity.AlbumOneActivity;
import com.selvabex.ui.base.WcfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendDynamicActivity extends WcfActivity implements
		View.OnClickListener {
	private EditText sendContent;
	private String content, title = "";

	private GridView gridView;
	private MyDialog typeDialog;

	private LoadingDialog loadingDialog;
	private List<Photo> photoList = new ArrayList<Photo>();
	private String classId;

	/**
	 * Operation key handed to ParamsTask for publishing.
	 */
	private final String addDynamic = "add_class_dynamic_news";

	/**
	 * Directory for camera shots, built once from external storage when the class loads.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			.toString() + "/temp/";
	/**
	 * Full path of the latest camera shot; set when the camera is launched and read back in the
	 * CAMERE result.
	 */
	public static String path1;

	private SendPictureAdapter adapter;

	private static final int CAMERE = 0;
	private static final int ALBUM = 1;
	private static final int SHOW_PIC = 2;
	private static final String POSITION = "position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_dynamic);
		initAll();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing. Every handled case points photoList at the shared list
		// itself, not a copy, and refreshes the grid.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERE:
				// The camera wrote to path1, so the shot is added to the shared list from that
				// path with its file size.
				Photo photo = new Photo("", path1, "",
						FileUtils.getFileSize(path1), true);
				Variables.selectedPhotoList.add(photo);
				photoList = Variables.selectedPhotoList;
				adapter.notifyDataSetChanged(photoList);
				break;
			case ALBUM:
				photoList = Variables.selectedPhotoList;
				adapter.notifyDataSetChanged(photoList);
				break;
			case SHOW_PIC:
				photoList = Variables.selectedPhotoList;
				adapter.notifyDataSetChanged(photoList);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selected photos are shared static state; cleared so the next moment starts without them.
		Variables.clearPhotoList();
	}

	private void initAll() {
		getData();
		initViews();
		initDialog();
	}

	private void initDialog() {
		typeDialog = new MyDialog(this, R.layout.layout_getpic_type_popup,
				new int[] { R.id.take_photo, R.id.alnum, R.id.cancle },
				new int[] { R.id.take_photo, R.id.alnum, R.id.cancle });
		typeDialog.setOnCustomDialogListener(onCustomDialogListener);
		loadingDialog = new LoadingDialog(this);
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		// Without a classId extra the field stays null and goes into the request that way.
		if (b != null) {
			if (b.containsKey("classId")) {
				classId = b.getString("classId");
			}
		}
	}

	private void initViews() {
		setTextViewText(R.id.head_title, R.string.send_dynamic);
		TextView tv = (TextView) setTextViewText(R.id.right_tv,
				R.string.publish);
		sendContent = (EditText) findViewById(R.id.sendContent);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new SendPictureAdapter(this, photoList, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);

		setOnClickListener(this, new int[] { R.id.left_rela });
		setOnClickListener(this, new View[] { tv });
	}

	private boolean isCanSend() {
		// Also stores the trimmed text in content, which sendDynamic reads, so this check must run
		// first; a blank or whitespace-only entry shows a hint and blocks sending.
		content = sendContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			toastShow(R.string.tips_export_dynamic_content);
			return false;
		}
		return true;
	}

	private void sendDynamic() {
		// The order is fixed: class id, session key, text, title (always empty here), image title,
		// user name, image data; the slots at index 4 and 6 start empty and are filled by
		// extraRunnable.
		Object[] params = { classId, Variables.userInfo.getSession_key(),
				content, title, "", Variables.userInfo.getUsername(), "" };
		ParamsTask task = new ParamsTask(params, addDynamic, loadingDialog);
		// The wrapper lets extraRunnable rewrite the parameters before the request runs.
		ExtraRunTask wrapTask = new ExtraRunTask(task);
		wrapTask.setExtraRunnable(extraRunnable);
		execute(wrapTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		// Only a success result closes the screen with RESULT_OK; otherwise the error code from
		// the response is shown and the screen stays open for another try.
		if (JsonParser.isSuccess(result)) {
			toastShow(R.string.tips_publish_success);
			setResult(RESULT_OK);
			finish();
		} else {
			toastShow(JsonParser.getErrorCode(result));
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow(R.string.tips_net_error_send_dynamic_fail);
	}

	// 在任务执行前填入图片标题和压缩后的Base64图片数据
	private ExtraRunTask.ExtraRunnable extraRunnable = new ExtraRunTask.ExtraRunnable() {

		@Override
		public Object[] onExecute(Object[] params) {
			// Read from the shared list at run time, so photos unticked in the preview are not
			// sent.
			params[4] = Base64Utils.getZipTitle(Variables.selectedPhotoList,
					classId);
			params[6] = Base64Utils.getZipBase64Str(Variables.selectedPhotoList);
			return params;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.right_tv:
			if (isCanSend()) {
				sendDynamic();
			}
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last grid cell opens the photo source dialog; e.g. with a count of 4, position 3
			// opens it and positions 0 to 2 open the preview at that photo.
			if (position == adapter.getCount() - 1) {
				typeDialog.showAtBottom();
			} else {
				Intent intent = new Intent(SendDynamicActivity.this,
						ShowPicActivity1.class);
				Bundle b = new Bundle();
				b.putInt(POSITION, position);
				intent.putExtras(b);
				// The SHOW_PIC result reloads the grid because the preview may have removed photos
				// from the shared list.
				startActivityForResult(intent, SHOW_PIC);
			}
		}
	};

	private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog) {
			switch (v.getId()) {
			case R.id.take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A timestamped name gives each shot a new file; the file is created before the
				// camera writes to its Uri through EXTRA_OUTPUT.
				path1 = path + System.currentTimeMillis() + ".jpg";
				FileUtils.createFile(path1);
				File file = new File(path1);
				Uri mOutPutFileUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(intent, CAMERE);
				break;
			case R.id.alnum:
				Intent intent1 = new Intent(SendDynamicActivity.this,
						AlbumOneActivity.class);
				Bundle b = new Bundle();
				b.putInt(POSITION, 0);
				intent1.putExtras(b);
				startActivityForResult(intent1, ALBUM);
				break;
			default:
				break;
			}
			// Runs for every button, cancel included.
			myDialog.dismiss();
		}
	};
}
