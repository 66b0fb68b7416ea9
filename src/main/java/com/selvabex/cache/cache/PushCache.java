/*
 * Stores per-category integer counters in the private "push_cache" preferences file, keyed by the
 * public constants, behind one instance built from the first context passed. Every method is
 * synchronized on that instance, so the read and the write in increase cannot interleave with
 * another call on it. Missing keys read as 0, and writes use commit and return whether it
 * succeeded.
 */
package com.selvabex.cache.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCache {

    private static final String PUSH_CACHE = "push_cache";
    public static final String NOTICE_COUNT = "notice_count";
    public static final String REPAIR_COUNT = "repair_count";
    public static final String AFFICHE_COUNT = "affiche_count";
    public static final String LEAVE_COUNT = "leave_count";
    public static final String DAFEN_COUNT = "dafen_count";
    public static final String VOTE_COUNT = "vote_count";

    private static PushCache instance = null;
    private SharedPreferences preference;

    private PushCache(Context context) {
        preference = context.getSharedPreferences(PUSH_CACHE, Context.MODE_PRIVATE);
    }

    public static PushCache getInstance(Context context) {
        if(instance == null) {
            synchronized (PushCache.class) {
                if (instance == null) {
                    instance = new PushCache(context);
                }
            }
        }
        return instance;
    }

    public synchronized boolean saveCache(String key, int count) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, count);

        boolean success = editor.commit();

        return success;
    }

    public synchronized int getCache(String key) {
        return preference.getInt(key, 0);
    }

    public synchronized boolean increase(String key) {
        // Example: a stored 4 becomes 5; a key that was never written reads 0 and becomes 1.
        int oldCount = getCache(key);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, oldCount + 1);

        boolean success = editor.commit();

        return success;
    }


    /**
     * Writes 0 rather than removing the key; getCache returns 0 either way.
     */
    public synchronized boolean reset(String key) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, 0);

        boolean success = editor.commit();

        return success;
    }
}
