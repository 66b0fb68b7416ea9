/*
 * Static helpers that each open one screen of the app from a given Context. Every method builds an
 * explicit Intent for its target Activity class and calls startActivity on that same Context,
 * adding no extras or flags, so the target screens receive nothing from here and must load their
 * own data. The methods share no state and may be called in any order.
 */
package com.selvabex.tieeryuan;

import android.content.Context;
import android.content.Intent;

import com.selvabex.ui.activity.AddNoticeActivity;
import com.selvabex.ui.activity.AfficheActivity;
import com.selvabex.ui.activity.BossBoxActivity;
import com.selvabex.ui.activity.ClassNewsActivity;
import com.selvabex.ui.activity.ContactsActivity;
import com.selvabex.ui.activity.InboxActivity;
import com.selvabex.ui.activity.OutboxActivity;
import com.selvabex.ui.activity.SchoolNesActicity;
import com.selvabex.ui.activity.UserCenterActivity;
import com.selvabex.ui.activity.classes.ClassMomentsActivity;

/**
 * 启动新的activity
 */
public class LaunchIndexActivity {

    // 接收方
    private static final int RECEIVER = 2;

    /**
     * 跳转到学校新闻
     * @param context
     */
    public static void toSchoolNesActicity(Context context) {
        // Pass an Activity context: without FLAG_ACTIVITY_NEW_TASK, Android rejects starting an
        // activity from a non-Activity context. The same holds for every helper in this class.
        Intent intent = new Intent(context, SchoolNesActicity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到班级圈
     * @param context
     */
    public static void toClassMomentsActivity(Context context) {

        Intent intent = new Intent(context, ClassMomentsActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转到班级新闻
     * @param context
     */
    public static void toClassNewsActivity(Context context) {

        Intent intent = new Intent(context, ClassNewsActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到个人中心
     * @param context
     */
    public static void toUserCenterActivity(Context context) {

        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到公告栏
     * @param context
     */
    public static void toAfficheActivity(Context context) {
        Intent intent = new Intent(context, AfficheActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到收件箱
     * @param context
     */
    public static void toInboxActivity(Context context) {
        Intent intent = new Intent(context, InboxActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到园长信箱
     * @param context
     */
    public static void toBossBoxActivity(Context context) {
        Intent intent = new Intent(context, BossBoxActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到发件箱
     * @param context
     */
    public static void toOutboxActivity(Context context) {
        Intent intent = new Intent(context, OutboxActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到添加公告
     * @param context
     */
    public static void toAddNoticeActivity(Context context) {
        Intent intent = new Intent(context, AddNoticeActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到通讯录
     * @param context
     */
    public static void toContactsActivity(Context context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);

    }
}
