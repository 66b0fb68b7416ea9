/*
 * Composes and sends a homework notice with a title, content, target classes, photos and an
 * optional voice recording, through the remote method "send_homework". Class and photo choices are
 * made in other screens and read back from shared static lists in Variables when those screens
 * return here. The recording comes back as a Record extra. Sending validates the form, builds a
 * ten-slot parameter array and wraps the request in an ExtraRunTask whose runnable turns the photo
 * and record slots into Base64 strings. onDestroy clears the shared photo and class selections.
 */
package com.selvabex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.selvabex.tools.DateUtils;
import com.selvabex.tools.FileUtils;
import com.selvabex.tools.StringUtils;
import com.selvabex.ui.base.WcfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddHomeworkActivity extends WcfActivity implements View.OnClickListener {

	private static final String TAG = AddHomeworkActivity.class.getSimpleName();
	/**
	 * Remote method name given to ParamsTask for the send request.
	 */
	private static final String method = "send_homework";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RECEIVER = 2;
	private static final int CAMERE = 3;
	private static final int ALBUM = 4;
	private static final int RECORD = 5;
	private static final int SHOW_PIC = 6;
	
	/**
	 * Camera photos are written under this folder; path1 holds the file of the latest capture, set
	 * when the camera is launched and read when its result arrives.
	 */
	public static String path = Environment.getExternalStorageDirectory().toString() + "/notice/";
	public static String path1;
	
	private TextView head_title, right_tv, record_tv, selected_num;
	
	private LoadingDialog loadingDialog;
	private GridView gridView;
	private EditText title_et, content_et;
	private NoticePicAdapter adapter;
	private MyDialog typeDialog, recordDialog;
	private ReordPlayDialog recordPlayDialog;
	
	/**
	 * Starts as an empty local list; after any photo result it is replaced by
	 * Variables.selectedPhotoList, so from then on both names refer to the same list.
	 */
	private List<Photo> photoList = new ArrayList<Photo>();
	private UserInfo userInfo;
	private Record record;
	private ExtraRunTask wrapTask;
	private ParamsTask sendTask;
	
	private String class_id, title, time, content;
	/**
	 * This field keeps its initial value; slot 9 of the request is always overwritten by
	 * extraRunnable with "true" or "false".
	 */
	private String isvoice = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_homework);
		initAll();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared selections before leaving, so stale photos or classes are not carried
		// into the next screen that reads Variables.
		Variables.clearPhotoList();
		Variables.clearClassCache();
		super.onDestroy();
	}
	
	private void initAll() {
		userInfo = Variables.userInfo;
		initViews();
		initAbsListView();
		initDialog();
	}
	
	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		final TextView noti_add_icon = (TextView) findViewById(R.id.noti_add_icon);
		right_tv = (TextView) findViewById(R.id.right_tv);
		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);
		selected_num = (TextView) findViewById(R.id.selected_num);
		record_tv = (TextView) findViewById(R.id.record_tvs);
		((RelativeLayout)findViewById(R.id.record_lila)).setVisibility(View.GONE);
		
		head_title.setText("通知编辑");
		right_tv.setText("发送");
		head_title.setVisibility(View.VISIBLE);
		
		// One listener (this) serves the rows found by id and the views already looked up, and
		// onClick tells them apart by view id.
		setOnClickListener(this, new int[]{R.id.receiver_lila, R.id.record_lila, R.id.left_rela});
		setOnClickListener(this, new View[]{right_tv, record_tv, noti_add_icon});
	}
	
	private void initAbsListView() {
	    gridView = (GridView) findViewById(R.id.gridView);
	    adapter = new NoticePicAdapter(this, photoList);
	    gridView.setAdapter(adapter);
	    // Item sizing is set after the adapter is attached to the grid.
	    adapter.initItemSize(gridView);
	    gridView.setOnItemClickListener(onItemClickListener);
	}
	
	private void initDialog() {
		typeDialog = new MyDialog(this, R.layout.layout_getpic_type_popup, new int[]{
                R.id.take_photo, R.id.alnum, R.id.cancle},
                new int[]{R.id.take_photo, R.id.alnum, R.id.cancle});
		typeDialog.setOnCustomDialogListener(onCustomDialogListener);
		
		recordDialog = new MyDialog(this, R.layout.layout_record_select_dialog, new int[]{
		        R.id.title, R.id.test_listen, R.id.del_current, R.id.reselect, R.id.cancle},
		        new int[]{R.id.test_listen, R.id.del_current, R.id.reselect, R.id.cancle});
		loadingDialog = new LoadingDialog(this);
		
		recordPlayDialog = new ReordPlayDialog(this);
		recordPlayDialog.setWindowAnim(R.style.dialogWindowAnim);
		recordPlayDialog.setOnInnerClickListener(onInnerClickListener);
		
        typeDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        recordDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        
		// Both dialogs share one listener, so its single switch handles photo-source ids and
		// recording-option ids alike.
		recordDialog.setOnCustomDialogListener(onCustomDialogListener);
	}
	
	@Override
	public boolean onSuccess(String str, WcfTask task) {
		Log.e(TAG, str);
		if (JsonParser.isSuccess(str)) {
			toastShow("发送成功");
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			toastShow(JsonParser.getErrorCode(str));
		}
		return false;
	}

	@Override
	public void onError(WcfTask task) {
		// Any network failure only shows a toast; the form keeps its content so the user can
		// retry.
		toastShow("网络异常,发送通知失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    		case R.id.receiver_lila:
    			Intent intent = new Intent(this, ClassSelectActivity.class);
    			startActivityForResult(intent, RECEIVER);
    			break;
    		case R.id.left_rela:
    		    // 返回
    			finish();
    			break;
    		case R.id.right_tv:
    		    // 发送
    			send();
    			break;
    		case R.id.record_tvs:
    		    // 已录制的录音
    			if(record != null){
    				recordDialog.showAtBottom();
    			}else{
    				Intent recordIntent = new Intent(AddHomeworkActivity.this, RecordActivity.class);
    				startActivityForResult(recordIntent, RECORD);
    			}
    			break;
    		case R.id.record_lila:
    		    // 录音
    			Intent recordIntent1 = new Intent(AddHomeworkActivity.this, RecordActivity.class);
    			startActivityForResult(recordIntent1, RECORD);
    			break;
    		default:
    			break;
		}
	}
	
	private void send() {
		if (isSend()) {
	        // Slots 6 and 7 both hold photoList as placeholders and slot 8 holds the Record;
	        // extraRunnable replaces slots 6 to 9 before the request is sent.
	        Object[] params = {userInfo.getSession_key(), userInfo.getName(), class_id, title, 
	                content, time, photoList, photoList, record, isvoice};
	        sendTask = new ParamsTask(params, method, "", loadingDialog);
	        wrapTask = new ExtraRunTask(sendTask);
	        wrapTask.setExtraRunnable(extraRunnable);
	        execute(wrapTask);
		}
	}
	
	/**
	 * Checks title, then classes, then that there is something to send, then upload size. It
	 * stores the trimmed title and content in fields as it goes, and sets time only when every
	 * check passes.
	 */
	private boolean isSend() {
		title = title_et.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			toastShow("标题不能为空");
			return false;
		}
		if (TextUtils.isEmpty(class_id)) {
			toastShow("请选择班级");
			return false;
		}
		content = content_et.getText().toString().trim();
        // Content, a recording or at least one photo is enough. If all three are missing it
        // returns false with no toast, so the send button appears to do nothing.
        if (TextUtils.isEmpty(content) && record == null && Variables.selectedPhotoList.size() == 0) {
            return false;
        }
		if (!Base64Utils.canUpload(photoList)) {
			toastShow("内存不足,请减少图片");
			return false;
		}
		// The send time is taken at validation, not when the server receives the request.
		time = DateUtils.getDateTime();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the earlier selections stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RECEIVER:
        			// class_id is built from the whole shared class list each time, so a new
        			// selection replaces the old one rather than adding to it.
        			class_id = StringUtils.subClassIdStr(Variables.selectedClassList);
        			selected_num.setText("已选" + Variables.selectedClassList.size() + "个");
					break;
				case CAMERE:
					// Adds the captured file at path1 to the shared list; the camera wrote to this
					// path because it was passed as EXTRA_OUTPUT.
					Photo photo = new Photo("", path1, "", FileUtils.getFileSize(path1), true);
					Variables.selectedPhotoList.add(photo);
					photoList = Variables.selectedPhotoList;
					adapter.notifyDataSetChanged(photoList);
					break;
				case ALBUM:
					photoList = Variables.selectedPhotoList;
					adapter.notifyDataSetChanged(photoList);
					break;
				case RECORD:
					// RecordActivity must return a Serializable Record under "record"; a missing
					// extra would make record null and fail on the next line.
					record = (Record) data.getExtras().getSerializable("record");
					record_tv.setText(record.getName());
					record_tv.setTextColor(Color.WHITE);
					record_tv.setBackgroundResource(R.drawable.shape_selected_record_bg);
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
	
	///////////////////////////////////监听器/////////////////////////////////////////////////
	/**
	 * Dialog 点击事件监听器
	 */
	private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog) {
			switch (v.getId()) {
				case R.id.take_photo:				
                    //点击拍照，进行获取图片的操作
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture gets a new name built from the current time in milliseconds, so
                    // earlier photos are not overwritten.
                    path1 = path + System.currentTimeMillis() + ".jpg";
        			FileUtils.createFile(path1);
        			File file = new File(path1);
        			Uri mOutPutFileUri = Uri.fromFile(file);
        			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                    startActivityForResult(intent, CAMERE);
					break;
				case R.id.alnum:
					Intent intent1 = new Intent(AddHomeworkActivity.this, AlbumOneActivity.class);
					Bundle b = new Bundle();
					// The album screen is opened with position 0.
					b.putInt("position", 0);
					intent1.putExtras(b);
					startActivityForResult(intent1, ALBUM);
					break;
				case R.id.test_listen: //录音试听
					if(record != null){
						recordPlayDialog.showAtBottom(record);
					}
					break;
				case R.id.del_current://删除本录音 
					record_tv.setText("无");
					// Resets the label to its no-recording look and clears record, so the next tap
					// on record_tvs opens the recorder directly.
					record_tv.setBackgroundDrawable(null);
					record_tv.setTextColor(getResources().getColor(R.color.a3_gray));
					record = null;
					break;
				case R.id.reselect://重新录制录音
					Intent intent2 = new Intent(AddHomeworkActivity.this, RecordActivity.class);
					// A re-recording replaces the current record.
					startActivityForResult(intent2, RECORD);
					break;
				default:
					break;
			}
			// Every click, including unknown ids, closes the dialog that raised it.
			myDialog.dismiss();
		}
		
	};
	
	/**
	 *录音信息 监听器
	 */
	private ReordPlayDialog.OnInnerClickListener onInnerClickListener = new ReordPlayDialog.OnInnerClickListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog, Record record) {
			switch (v.getId()) {
				// Only the select button is handled here, and it just closes the playback dialog.
				case R.id.select:
					myDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last grid cell opens the photo-source dialog; any other cell opens
            // ShowPicActivity2 at its position, and the SHOW_PIC result reloads the shared list.
            if (position == adapter.getCount()-1) {
                typeDialog.showAtBottom();
            } else {
                Intent intent = new Intent(AddHomeworkActivity.this, ShowPicActivity2.class);
                Bundle b = new Bundle();
                b.putInt("position", position);
                intent.putExtras(b);
                startActivityForResult(intent, SHOW_PIC);
            }
        }
        
    };
    
    private ExtraRunTask.ExtraRunnable extraRunnable = new ExtraRunTask.ExtraRunnable() {
        
        @Override
        public Object[] onExecute(Object[] params) {
            // The photo slots are rebuilt from Variables.selectedPhotoList, not from the params
            // values, so slots 6 and 7 become the zipped Base64 data and the zip titles.
            params[6] = Base64Utils.getZipBase64Str(Variables.selectedPhotoList);
            params[7] = Base64Utils.getZipTitle2(Variables.selectedPhotoList);
            
            // 录音文件
            if (params[8] != null) {
                Record record = (Record) params[8];
                params[8] = Base64Utils.encodeBase64File(record.getPath()); // record
                params[9] = "true"; // isvoice
            } else {
                params[8] = "";
                params[9] = "false";
            }
            return params;
        }
    };
}
