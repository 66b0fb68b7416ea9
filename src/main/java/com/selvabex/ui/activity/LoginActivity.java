/*
 * Signs a user in with an account, a password and an identity chosen in a dialog. Pressing login
 * runs isCanLogin, which stores the trimmed account and password, and then shows the identity
 * dialog. Picking teacher or student sets userType to "2" or "1" and calls startLogin, which sends
 * a "login" task that carries the shared app_key. On a success response the parsed user becomes
 * Variables.userInfo and is saved to the database and the login cache, and home data are reloaded
 * before the screen closes. Failures show the server's error code or a network message.
 */
package com.selvabex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.cache.cache.LoginCache;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.LoadingDialog2;
import com.selvabex.dialog.MyDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.InitUtils;
import com.selvabex.ui.base.WcfActivity;
import com.selvabex.ui.view.ClearEditText;

import pref.UserPreferences;

/**
 * 登陆界面
 */
public class LoginActivity extends WcfActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	// task
	private WcfTask loginTask;

	// dialog
	private MyDialog dialog;
	private LoadingDialog2 loadingDialog;

	// views
	private ClearEditText account_et, password_et;

	// data
	private String account, password, userType;
	private String method = "login";
/**
 * Static, so a key set through setapp_key before this screen exists is kept; startLogin falls back
 * to UserPreferences when it is null or empty.
 */
private static String app_key="";
	/**
	 * 点击选择登陆身份类型
	 */
	private AbstractDialog.OnCustomDialogListener listener = new AbstractDialog.OnCustomDialogListener() {
		@Override
		public void onClick(View v, AbstractDialog dialog) {
			// Both choices set userType, start the login and close the dialog; account and
			// password were already captured by isCanLogin.
			switch (v.getId()) {
			case R.id.teacher_tv:
				userType = "2";
				startLogin();
				dialog.dismiss();
				break;
			case R.id.student_tv:
				userType = "1";
				startLogin();
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Stores the key both in memory and in UserPreferences, so startLogin can reload it if the
	 * static field is empty.
	 */
	public static void setapp_key(String app_key) {
		LoginActivity.app_key = app_key;
		Log.e("zxx","JpushSaveService");
		UserPreferences.getInstance().saveAppKey(app_key);
		Log.e("zxx","baocun------" + UserPreferences.getInstance().getAppKey());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initAll();
	}

	private void initAll() {
		initViews();
		initDialog();
	}

	private void initViews() {
		// 头部
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("登录");
		account_et = (ClearEditText) findViewById(R.id.account);
		password_et = (ClearEditText) findViewById(R.id.passwor);
		account_et.setClearIconShow(true);
		password_et.setClearIconShow(true);
		// click
		setOnClickListener(this, new int[] { R.id.left_rela, R.id.login_bt });
	}

	private void initDialog() {
		dialog = new MyDialog(this, R.layout.layout_login_type_dialog,
				new int[] { R.id.teacher_tv, R.id.student_tv }, new int[] {
						R.id.teacher_tv, R.id.student_tv });
		dialog.setOnCustomDialogListener(listener);
		loadingDialog = new LoadingDialog2(this);
	}

	/**
	 * 开始登陆
	 */
	private void startLogin() {
		if(app_key==null||app_key.length()==0){
			app_key = UserPreferences.getInstance().getAppKey();
			Log.e("zxx", "--Constants.APP_id-null-" + UserPreferences.getInstance().getAppKey());
		}
		Log.e("zxx","--Constants.APP_id--"+app_key);
		// The fixed "and" literal goes with every login, after the account, password, identity
		// type and app key.
		Object[] params = new Object[] { account, password, userType, app_key,"and" };
		loginTask = new ParamsTask(params, method, "", loadingDialog);
		execute(loginTask);
	}

	/**
	 * 验证是否可以登陆
	 */
	private boolean isCanLogin() {
		account = account_et.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			toastShow("请输入账号");
			return false;
		}
		password = password_et.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			toastShow("请输入密码");
			return false;
		}
		return true;
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		// A response that arrives without a network error can still be a failed login, so success
		// is checked in the body; otherwise the error code text is shown.
		if (JsonParser.isSuccess(result)) {
			toastShow("登录成功");
			// 保存用户信息
			Variables.userInfo = JsonParser.initUserInfo(result, userType);
			Log.e("zxx","app_id"+ Variables.userInfo.getId());
			DbManager.getInstance(LoginActivity.this).saveUserInfo(
					Variables.userInfo);
			// 本地缓存
			String[] info = new String[] { account, password, userType };
			// The account, password and identity type are cached together as one entry.
			LoginCache.saveLoginInfo(this, info);
			// 校长身份按新用户重新查询
			Variables.isBoss = null;
			// 通知首页刷新头像与未读通知
			InitUtils.homeHeadPic(this);
			// 获取班级信息
			InitUtils.getBj();
			// 初始化管理员菜单信息
			InitUtils.initAdminNewsMenu();
			finish();
		} else {
			toastShow(JsonParser.getErrorCode(result));
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow("网络异常,登录失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			finish();
			break;
		case R.id.login_bt:
			// No request is sent here; the login starts only after an identity is picked in the
			// dialog.
			if (isCanLogin())
				dialog.showAtCenter();
			break;
		default:
			break;
		}
	}

}
