/*
 * Each start initialises the push library with the application context, reads the registration id,
 * and hands a non-empty id to LoginActivity; binding is not offered, so onBind returns null.
 */
package com.selvabex.jpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selvabex.ui.activity.LoginActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送服务（action com.selvabex.action.PUSH_HOLD_SERVICE，由 InitUtils.startPush 启动）：
 * 向推送平台注册，并把注册 ID 交给 LoginActivity 保存，登录时作为 app_key 发给服务器。
 */
public class JpushSaveService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JPushInterface.init(getApplicationContext());
		String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
		// A null or empty id is not stored, so any id saved by an earlier start is kept.
		if (!TextUtils.isEmpty(registrationId)) {
			LoginActivity.setapp_key(registrationId);
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
}
