/*
 * Home screen that routes taps on its tiles to other screens and reflects the login state. When a
 * user is logged in, loginState shows a greeting and the head picture and requests the newest
 * received notice, whose state decides whether the notice badge is shown. A broadcast for the
 * head-picture action reruns this. The class-moments, homework and notice tiles require a login,
 * and the head picture opens either the login screen or the user center. Back must be pressed
 * twice within two seconds to finish, and destroying the activity clears the shared Variables.
 */
package com.selvabex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.data.BroadcastAction;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.LaunchIndexActivity;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;
import com.selvabex.ui.exafunction.BroadcaseFunction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pref.App;

public class HomeActivity extends WcfActivity implements View.OnClickListener {

	private static final String REFRESH = "refresh";
	private static final String TAG = "HomeActivity";
	private TextView login_tv;
	private ImageView headPic;
	private ImageView notice;
	private ImageLoadHepler loadHelper;
	private ParamsTask refreshTask;
	private String session_key;
	private final String receive_list = "receive_notice_list";
	/**
	 * Static, so the pending-exit flag is shared by every instance and outlives any one of them;
	 * the timer thread resets it.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		loadHelper = new ImageLoadHepler(this, true);
		initViews();
		BroadcaseFunction.BroadcastInfo headPicInfo = new BroadcaseFunction.BroadcastInfo();
		headPicInfo.action = BroadcastAction.UPDATE_HEAD_PIC;
		// Any UPDATE_HEAD_PIC broadcast redraws the greeting and head picture and reloads the
		// notice badge.
		headPicInfo.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loginState();
			}
		};
		addFunction(new BroadcaseFunction(this, headPicInfo));
		// The stored login may be restored before onStart registers the receiver.
		loginState();
		Log.e("zxx", "app----"+ App.getApp());
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	/**
	 * Does nothing when no user is stored, so the badge keeps whatever visibility it already had.
	 */
	public void loginState() {
		
		if (Variables.userInfo != null) {
			isEmpty(login_tv, "login_tv");
			login_tv.setText(Variables.userInfo.getName() + "," + "欢迎您!");
			loadHelper.display(Variables.userInfo.getHeadPic(), headPic);
			session_key = Variables.userInfo.getSession_key();
			refresh();
		}
	}
	
	private void isEmpty(Object o,String name) {
		if (o == null) {
			Log.e(TAG,name + "is null");
		}else {
			Log.e(TAG,name + "is not null");
		}
	}
	
	private void refresh() {
		// Calls the "receive_notice_list" service with the session key followed by 0 and 1;
		// onSuccess looks only at the first item returned.
		Object[] params = { session_key,0,1 };
		refreshTask = new ParamsTask(params, receive_list, REFRESH);
		execute(refreshTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whenever this activity is destroyed, the double-back exit included, so the shared
		// Variables state is dropped along with it.
		Variables.clearAll(this);
	}

	@Override
	protected void onResume() {
		// Reruns on each resume, so a login or logout made on another screen shows here. When
		// logged out, it shows no greeting and the default image.
		refreshHeadPic();
		super.onResume();
	}

	private void initViews() {
		headPic = (ImageView) findViewById(R.id.head_pic);
		login_tv = (TextView) findViewById(R.id.login_tv);
		notice = (ImageView) findViewById(R.id.notice_frala_icon);
		setOnClickListener(this, new int[] { R.id.school_news_frala,
				R.id.class_news_frala, R.id.homework_frala,
				R.id.boss_box_frala, R.id.affiche_frala, 
				R.id.notice_frala,R.id.head_pic });
	}

	private void refreshHeadPic() {
		if (Variables.userInfo != null) {
			login_tv.setText(Variables.userInfo.getName() + ",欢迎您!");
			if (Variables.userInfo.getHeadPic() != null) {
				loadHelper.display(Variables.userInfo.getHeadPic(), headPic);
			}else {
				loadHelper.display(Variables.userInfo.getHeadPic(), headPic);
			}
		}else {
			login_tv.setText("");
			loadHelper.display(R.drawable.default_no_login,
					headPic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 学校新闻
		case R.id.school_news_frala:
			LaunchIndexActivity.toSchoolNesActicity(HomeActivity.this);
			break;
		// 班级动态
		case R.id.class_news_frala:
			if (isLogin("登录之后才能查看班级动态")) {
				LaunchIndexActivity.toClassMomentsActivity(HomeActivity.this);
			}
			break;
		// 作业
		case R.id.homework_frala:
			if(isLogin("登录之后才能查看作业")){
				if (Variables.userInfo != null) {
					startActivity(new Intent(HomeActivity.this,
							HomeworkListActivity.class));
				} else {
					toastShow("请先登录");
				}
			}
			break;
		// 老板的办公室
		case R.id.boss_box_frala:
			LaunchIndexActivity.toBossBoxActivity(HomeActivity.this);
			break;
		// 通告
		case R.id.affiche_frala:
			LaunchIndexActivity.toAfficheActivity(HomeActivity.this);
			break;
		// 通知
		case R.id.notice_frala:
			if (isLogin("登录之后才能查看通知")) {
				// The badge is hidden as soon as the inbox opens, before any refresh confirms that
				// the notice was read.
				notice.setVisibility(View.GONE);
				LaunchIndexActivity.toInboxActivity(HomeActivity.this);
			}
			break;
		case R.id.head_pic:
			if (Variables.userInfo == null) {
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			} else {
				LaunchIndexActivity.toUserCenterActivity(HomeActivity.this);
			}
			break;
		}
	}

	/**
	 * Returns true only when a user is stored; otherwise it shows the given tip and returns false.
	 */
	private boolean isLogin(String tips) {
		if (Variables.userInfo == null) {
			toastShow(tips);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
			// back is handled here: the first press only warns, the second finishes
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitBy2Click() {
		// Example: a press at 0 s warns and arms a 2000 ms timer. A second press at 1.5 s finishes
		// the activity, while one at 2.5 s finds the flag reset and warns again.
		if (isExit == false) {
			isExit = true; // 准备退出
			toastShow("再按一次退出程序");
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
		}
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		String taskName = wcfTask.getName();
		Object[] params = wcfTask.getParams();
		List<ReceiveNotice> list = JsonParser.getReceiveNoticeList(result);
		if (taskName.equals(REFRESH)) {
			// A state of "0" on the first item turns the badge on; an empty list or any other
			// state hides it.
			if (!list.isEmpty() && list.get(0).getState().equals("0")) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		// Only the REFRESH task is started here, so the other message would show only for a task
		// under a different name.
		if (wcfTask.getName().equals(REFRESH)) {
			toastShow("网络异常,刷新失败");
		} else {
			toastShow("网络异常,加载更多失败");
		}
	}
}
