/*
 * Shows the launch layout, runs the shared setup synchronously, then opens the home screen and
 * closes itself.
 */
package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvabex.tools.InitUtils;
import com.selvabex.ui.activity.HomeActivity;

/**
 * 启动页：初始化 wcf 配置、推送和登录信息，然后进入首页。
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        InitUtils.init(this);
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing drops this screen from the back stack, so Back from home never returns here.
        finish();
    }
}
