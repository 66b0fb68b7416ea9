/*
 * Runs the user profile screen. It shows the account name and user type from Variables.userInfo
 * and loads the head picture twice: once plainly, and once blurred as a backdrop. Tapping the
 * picture opens a camera-or-album dialog. The chosen path goes to uploadPic, where extraRunnable
 * swaps it for Base64 content and a file name before the "addphoto" task runs. onSuccess and
 * onError tell the upload and logout tasks apart by task id, and a successful logout clears the
 * login cache, shared variables and stored user info before the screen closes.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ExtraRunTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.asycnTask.BlurTask;
import com.selvabex.beans.Photo;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.cache.cache.LoginCache;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.LoadingDialog2;
import com.selvabex.dialog.MyDialog;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.Base64Utils;
import com.selvabex.tools.FileUtils;
import com.selvabex.tools.InitUtils;
import com.selvabex.ui.base.WcfActivity;

import java.io.File;
import java.util.List;

public class UserCenterActivity extends WcfActivity implements View.OnClickListener {
	/**
	 * ADD_PHOTO and LOGOUT are task ids read back through wcfTask.getId(). CAMERE and ALBUM are
	 * request codes for onActivityResult, so ADD_PHOTO and CAMERE can both be 1 without clashing.
	 */
	private final static int ADD_PHOTO = 1;
	private final static int LOGOUT = 0;
	private final static int CAMERE = 1;
	private final static int ALBUM = 2;
	/**
	 * Holds the uploaded photo's path until onSuccess, which stores it as the user's head picture.
	 */
	public String uploadPath;
	private MyDialog typeDialog;
	private ImageView blur_headPic, headPic;
	/**
	 * Set just before the camera starts and read back when it returns, because the camera writes
	 * to this file and its result Intent is never read.
	 */
	public static String path1;
	private TextView account_name, user_type;
	private ImageLoadHepler helper, loadHelper;
	private LoadingDialog2 loadingDialog;
	private String headpicMethod = "addphoto";
	private String logout = "logouts";
	private BlurTask.OnBlurListener onBlurListener = new BlurTask.OnBlurListener() {

		@Override
		public void onBlurComplete(Bitmap result) {
			blur_headPic.setImageBitmap(result);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		initAll();
	}

	public static String path = "";
	/**
	 * Must run before the take_photo branch builds path1 under it, which is why initAll calls it
	 * first.
	 */
	private void initPath() {
		path = Environment.getExternalStorageDirectory().toString() + "/"
				+ getPackageName() + "/";
	}

	/**
	 * Builds a fresh pair of helpers on each refresh; the one made with true feeds onBlurListener,
	 * which fills the backdrop view.
	 */
	private void refreshHeadPic() {
		if (Variables.userInfo != null) {
			// 高斯加载图片
			loadHelper = new ImageLoadHepler(UserCenterActivity.this, true);
			// 一般加载图片
			helper = new ImageLoadHepler(UserCenterActivity.this);
			if (Variables.userInfo.getHeadPic() != null) {
				// 高斯模糊加载图片
				loadHelper.blur(Variables.userInfo.getHeadPic(), onBlurListener);
				helper.display(Variables.userInfo.getHeadPic(), headPic);
			} else {
				loadHelper.display(Variables.userInfo.getHeadPic(), headPic);
			}
		}
	}

	/**
	 * Views and dialogs are set up before refreshHeadPic and uploadPic, because those write into
	 * headPic and blur_headPic and use loadingDialog.
	 */
	private void initAll() {
		initPath();
		initViews();
		initDialog();
		refreshHeadPic();
	}

	private void initViews() {
		((TextView) findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_title)).setText("个人中心");
		blur_headPic = ((ImageView) findViewById(R.id.blur_head_pic));
		account_name = (TextView) findViewById(R.id.account_name);
		user_type = ((TextView) findViewById(R.id.user_type));
		headPic = (ImageView) findViewById(R.id.head_pic);
		if (Variables.userInfo != null) {
			account_name.setText("账户名：	" + Variables.userInfo.getUsername());
			// Any status other than "student" is shown as teacher.
			if (Variables.userInfo.getStatus().equals("student")) {
				user_type.setText("类    型：	学生");
			} else {
				user_type.setText("类    型：	教师");
			}
		}
		setOnClickListener(this, headPic);
		setOnClickListener(this, R.id.upload_news, R.id.manage_news,
				R.id.my_collect, R.id.my_comments, R.id.out_login_bt,
				R.id.left_rela);
	}

	private void initDialog() {
		typeDialog = new MyDialog(UserCenterActivity.this,
				R.layout.layout_getpic_type_popup, new int[] {
						R.id.take_photo, R.id.alnum, R.id.cancle }, new int[] {
						R.id.take_photo, R.id.alnum, R.id.cancle });
		typeDialog.setOnCustomDialogListener(listener);
		typeDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		loadingDialog = new LoadingDialog2(this);
	}

	private void uploadPic(String path) {
		// The path fills slots 1 and 2 so that extraRunnable has both slots to overwrite; slot 0
		// stays the session key.
		Object[] params = { Variables.userInfo.getSession_key(), path, path };
		ParamsTask uploadPicTask = new ParamsTask(params, headpicMethod,
				ADD_PHOTO, loadingDialog);
		// The wrapper hands params to extraRunnable before the request is sent, so the file is
		// read only when the task executes.
		ExtraRunTask wrapTask = new ExtraRunTask(uploadPicTask);
		wrapTask.setExtraRunnable(extraRunnable);
		execute(wrapTask);
	}

	private void logout() {
		Object[] params = { Variables.userInfo.getSession_key() };
		ParamsTask task = new ParamsTask(params, logout,
				LOGOUT, loadingDialog);
		execute(task);
	}

	private AbstractDialog.OnCustomDialogListener listener = new AbstractDialog.OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog dialog) {
			switch (v.getId()) {
			case R.id.cancle:
				dialog.dismiss();
				break;
			case R.id.take_photo:
				Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Current millis plus ".jpg" gives each shot a new name under path. The file is
				// created first and passed as EXTRA_OUTPUT so the camera writes into it.
				path1 = path + System.currentTimeMillis() + ".jpg";
				FileUtils.createFile(path1);
				File file = new File(path1);
				Uri mOutPutFileUri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						mOutPutFileUri);
				startActivityForResult(getImageByCamera, CAMERE);
				dialog.dismiss();
				break;
			case R.id.alnum:
				Intent intent = new Intent(UserCenterActivity.this,
						AlbumOneActivity.class);
				Bundle bundle = new Bundle();
				// Opens the album in single-pick mode; the pick comes back through
				// Variables.selectedPhotoList, not through the returned Intent.
				bundle.putInt("position", 0);
				bundle.putBoolean("single", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, ALBUM);
				dialog.dismiss();
				break;
			}
		}
	};

	// Replaces the photo path with its Base64 content and file name before upload
	private ExtraRunTask.ExtraRunnable extraRunnable = new ExtraRunTask.ExtraRunnable() {

		@Override
		public Object[] onExecute(Object[] params) {
			String photoPath = params[1].toString();
			params[1] = Base64Utils.encodeBase64File(photoPath);
			params[2] = FileUtils.getFileName(photoPath);
			return params;
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera or album results upload nothing, but super still receives every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERE:
				uploadPath = path1;
				uploadPic(uploadPath);
				break;
			case ALBUM:
				// An empty list means nothing was picked; with several entries only the first is
				// uploaded.
				if(Variables.selectedPhotoList.size()>0){
					Photo photo = Variables.selectedPhotoList.get(0);
					uploadPath = photo.getPath();
					// The picked photo is not left behind for the next screen that sends photos.
					Variables.clearPhotoList();
					uploadPic(uploadPath);
					InitUtils.homeHeadPic(this);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		switch (wcfTask.getId()) {
		
		// Login cache, shared variables and the database user record are all cleared before the
		// toast and finish, so no later screen sees the old session.
		case LOGOUT:
			LoginCache.clear(this);
			Variables.clearAll(this);
			DbManager.getInstance(UserCenterActivity.this).clearUserInfo();
			toastShow("注销成功");
			finish();
			break;
		case ADD_PHOTO:
			toastShow("头像上传成功");
			// Stores the local file path, so the next refreshHeadPic loads and blurs the picture
			// from that path.
			Variables.userInfo.setHeadPic(uploadPath);
			InitUtils.homeHeadPic(this);
			refreshHeadPic();
			break;
			
		}
		return false;
	}

	
	@Override
	public void onError(WcfTask wcfTask) {
		// Failures only show a toast; userInfo and the head picture are left as they were.
		switch(wcfTask.getId()){
		
		case LOGOUT:
			toastShow("网络异常,注销失败,请重试");
			break;
		case ADD_PHOTO:
			toastShow("网络异常,头像上传失败");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.head_pic:
			if (isLogin("登录之后才能更换头像")) {
				typeDialog.showAtBottom();
			}
			break;
		case R.id.upload_news:
			if (isLogin("登录之后才能上传新闻")) {
				startActivity(new Intent(this, UploadNewsActivity.class));
			}
			break;
		case R.id.manage_news:
			if (isLogin("登录之后才能管理新闻")) {
				startActivity(new Intent(this, AdminNewsActivity.class));
			}
			break;
		case R.id.my_collect:
			if (isLogin("登录之后才能查看收藏")) {
				startActivity(new Intent(this, FavoriteNewsActivity.class));
			}
			break;
		case R.id.my_comments:
			if (isLogin("登录之后才能查看评论")) {
				// A news admin, given columns by the login's admin menus, moderates comments here.
				Intent comments = new Intent(this, ManageCommentActivity.class);
				// isMy is true only when both admin lists are null or empty. For example, an empty
				// school menu list with one grade entry gives false.
				comments.putExtra("isMy", !hasItems(Variables.adminSchoolMenuList) && !hasItems(Variables.adminGradeList));
				startActivity(comments);
			}
			break;
		case R.id.out_login_bt:
			// Not guarded by isLogin, unlike the other actions.
			logout();
			break;
		}
	}

	/**
	 * Treats null and empty alike, so lists that were never loaded count as having no items.
	 */
	private static boolean hasItems(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * 判断是否已经登录
	 */
	private boolean isLogin(String showText) {
		// A null userInfo counts as logged out; the caller's message is shown and the action is
		// skipped.
		if (Variables.userInfo == null) {
			toastShow(showText);
			return false;
		} else {
			return true;
		}
	}
}
