/*
 * Prepares app-wide services at startup and stores their results in the shared static fields of
 * Variables. init runs four steps in order: load the service configuration text from the assets
 * file wcf.txt, reconfigure the SoapAccessor singleton with it, start the push service, then log
 * in on a background thread. The login thread reads the stored user from DbManager and, if one
 * exists, broadcasts a head-picture update and starts two more threads that fetch grade lists and
 * admin menus. Each background step retries itself on any exception.
 */
package com.selvabex.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lordevex.soap.SoapAccessor;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InitUtils {
    static final String method = "login";
    static final String getadminmenu = "getadminmenu";
    static final String getadminclassmenu = "getadminclassmenu";
    static final String getbj = "getbj";
    private static final String UPDATA_HEAD_PIC = "update_head_pic";

    /**
     * initWcfJson must come before initWcf, because the WcfConfiguration reads Variables.wcfInfo
     * when it is built.
     */
    public static void init(Activity activity) {
        initWcfJson(activity);
        initWcf();
        startPush(activity);
        initLogin(activity);
    }

    /**
     * 初始化wcf配置信息
     *
     * @param context 上下文对象
     */
    public static void initWcfJson(Activity context) {
        // Loads only once: a non-empty value from an earlier call is kept. Lines are joined with
        // no separator between them.
        if (TextUtils.isEmpty(Variables.wcfInfo)) {
            BufferedReader reader = null;
            try {
                StringBuilder jsonBuilder = new StringBuilder();
                InputStream is = context.getAssets().open("wcf.txt");
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonBuilder.append(line);
                }
                Variables.wcfInfo = jsonBuilder.toString();
            } catch (IOException e) {
                // On a read failure Variables.wcfInfo keeps its empty value, and initWcf then
                // configures SoapAccessor with it.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化wcf
     */
    public static void initWcf() {
        // Uninitialising first lets repeated calls replace an existing configuration instead of
        // keeping the old one.
        SoapAccessor.getInstance().unInit();
        SoapAccessor.WcfConfiguration config = new SoapAccessor.WcfConfiguration(
                "http://tempuri.org/",
                "https://service.example/Service1.svc",
                "http://tempuri.org/IService1/", 10000, Variables.wcfInfo);
        SoapAccessor.getInstance().init(config);
    }


    /***
     * 启动push service
     */
    public static void startPush(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.selvabex.action.PUSH_HOLD_SERVICE");
        // Limits the implicit action to a service inside this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.startService(intent);
    }

    public static void homeHeadPic(Activity activity) {
        Intent intent = new Intent();
        // The broadcast carries only the action with no extras; whatever receiver is registered
        // for it decides what to refresh.
        intent.setAction(UPDATA_HEAD_PIC);
        activity.sendBroadcast(intent);
    }

    public static void initLogin(final Activity activity) {
        new Thread(new Runnable() {
            // Retry budget: attempts run at count 5, 4, 3, 2, 1 and 0, so a call that keeps
            // failing is tried six times, all on this one thread with no delay between tries.
            int count = 5;

            @Override
            public void run() {
                if (count >= 0) {
                    try {
                        if (Variables.userInfo == null) {
                            Variables.userInfo = DbManager.getInstance(activity).getUserInfo();
                        }
                        // A missing stored user is not an exception, so in that case nothing
                        // further happens and no retry is made.
                        if (Variables.userInfo != null) {
                            homeHeadPic(activity);
                            // Both calls start their own threads and return at once, so the grade
                            // list and the admin menus arrive in no fixed order.
                            getBj();
                            initAdminNewsMenu();
                        }
                    } catch (Exception e) {
                        count--;
                        run();
                    }
                }
            }
        }).start();
    }

    public static void initAdminNewsMenu() {
        new Thread(new Runnable() {
            int count = 5;

            @Override
            public void run() {
                if (count >= 0) {
                    try {
                        // Needs Variables.userInfo to be set, which initLogin checks before
                        // calling this; a failure in either request makes the retry send both
                        // again.
                        Object[] params = new Object[]{Variables.userInfo.getSession_key()};
                        String result = SoapAccessor.getInstance().loadResult(params, getadminmenu);
                        String result2 = SoapAccessor.getInstance().loadResult(params, getadminclassmenu);
                        Variables.adminSchoolMenuList = JsonParser.getAdminNewsMenuList(result);
                        // The admin class menu result goes through the same grade-list parser that
                        // getBj uses.
                        Variables.adminGradeList = JsonParser.getSchoolGradeList(result2);
                    } catch (Exception e) {
                        count--;
                        run();
                    }
                }
            }
        }).start();
    }

    public static void getBj() {
        new Thread(new Runnable() {
            int count = 5;

            @Override
            public void run() {
                if (count >= 0) {
                    try {
                        // Unlike the admin menu requests, this call sends no session key.
                        Object[] params = new Object[]{""};
                        String result = SoapAccessor.getInstance().loadResult(params, getbj);
                        Variables.userSchoolGradeList = JsonParser.getSchoolGradeList(result);
                    } catch (Exception e) {
                        count--;
                        run();
                    }
                }
            }
        }).start();
    }

}
