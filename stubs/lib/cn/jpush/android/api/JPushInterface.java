/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the push provider is a
 * cloud service that cannot be had here). Only what the app calls: init(Context), which registers
 * this installation, and getRegistrationID(Context). The registration id is made once per
 * installation (a random UUID) and kept in SharedPreferences, so it is stable across starts.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREF_NAME = "jpush_registration";
    private static final String KEY_ID = "registration_id";

    /** Registers this installation with the push provider (once); later calls keep the same id. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_ID)) {
            // Made locally at once; the real SDK receives it later from JPush servers.
            String id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).commit();
        }
    }

    /** The registration id, or "" while this installation is not registered (init not called). */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
