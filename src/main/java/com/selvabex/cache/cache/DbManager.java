/*
 * Process-wide access point to the cached user record, built once with database version 1 and
 * working on the UserInfoTable registered under key 1. Saves and updates each start a new thread
 * and return before the write runs, so the true from saveUserInfo says nothing about whether the
 * write succeeded. Reads and clears run on the calling thread.
 */
package com.selvabex.cache.cache;

import android.content.Context;

import com.selvabex.beans.UserInfo;
import com.selvabex.cache.cache.table.DbTableAarry;
import com.selvabex.cache.cache.table.UserInfoTable;

public class DbManager {
    private static volatile DbManager instance = null;
    private DbHelper dbHelper;
    private DbTableAarry tableArray;

    private DbManager(Context context) {
        dbHelper = new DbHelper(context, 1);
        tableArray = dbHelper.getTableFactory();
    }

    public static DbManager getInstance(Context context) {
        if(instance == null) {
            synchronized (DbManager.class) {
                if(instance == null) {
                    // The context from the first call is the one the helper keeps; contexts passed
                    // later are ignored.
                    instance = new DbManager(context);
                }
            }
        }
        return instance;
    }

    public boolean saveUserInfo(final UserInfo userInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoTable userInfoTable = tableArray.get(1, UserInfoTable.class);
                if(userInfoTable != null) {
                    userInfoTable.saveUserInfo(userInfo);
                }
            }
        }).start();

        return true;
    }

    public void updateUserInfo(final UserInfo userInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoTable userInfoTable = tableArray.get(1, UserInfoTable.class);
                if(userInfoTable != null) {
                    // The table is emptied before the save, so the new record is written into an
                    // empty table.
                    userInfoTable.clearTable();
                    userInfoTable.saveUserInfo(userInfo);
                }
            }
        }).start();

    }

    public UserInfo getUserInfo() {
        // A null result means nothing is registered under key 1; the value from getUserInfo is
        // returned as is.
        UserInfoTable userInfoTable = tableArray.get(1, UserInfoTable.class);
        if(userInfoTable != null) {
            return userInfoTable.getUserInfo();
        }
        return null;
    }

    public void clearUserInfo() {
        UserInfoTable userInfoTable = tableArray.get(1, UserInfoTable.class);
        if(userInfoTable != null) {
            userInfoTable.clearTable();
        }
    }
}
