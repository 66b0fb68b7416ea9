/*
 * Base activity whose finish starts HomeActivity with the open-enter and open-exit animations
 * before closing itself, so leaving any subclass lands on home.
 */
package com.selvabex.ui.base;

import android.content.Intent;

import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.HomeActivity;

public abstract class DotCountActivity extends WcfActivity {


    @Override
    public void finish(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
        super.finish();
    }
}
