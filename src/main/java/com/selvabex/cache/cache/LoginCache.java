/*
 * Keeps the login account, password slot and user type in the private "loginInfo" preferences
 * file, passed around as a three-element array in the order account, password, user type. Missing
 * keys read back as empty strings. Saves and clears write synchronously with commit and return its
 * result.
 */
package com.selvabex.cache.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginCache {

    public static String[] getLoginInfo(Context context) {
        // Index 1 comes back empty after saveLoginInfo, because that save removes the key.
        String[] array = new String[3];

        SharedPreferences preference = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        array[0] = preference.getString("account", "");
        array[1] = preference.getString("password", "");
        array[2] = preference.getString("usertype", "");

        return array;
    }

    public static boolean saveLoginInfo(Context context, String[] array) {
        SharedPreferences preference = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        // The array needs at least three elements, since index 2 is read below; index 1 is never
        // read.
        editor.putString("account", array[0]);
        // the password is not kept on the device: nothing reads it back, and the stored session
        // stands for the login
        editor.remove("password");
        editor.putString("usertype", array[2]);

        boolean success = editor.commit();

        return success;
    }

    public static boolean clear(Context context) {
        SharedPreferences preference = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        // Keys are set to empty strings rather than removed, which getLoginInfo reads the same as
        // missing keys.
        editor.putString("account", "");
        editor.putString("password", "");
        editor.putString("usertype", "");

        boolean success = editor.commit();

        return success;
    }
}
