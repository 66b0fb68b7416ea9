package com.selvabex.asycnTask;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

/**
 * Access to the media store's audio entries.
 */
public class MusicSearcher {
    private static final String TAG = "MusicSearcher";
    private static MusicSearcher instance;

    private final ContentResolver resolver;

    private MusicSearcher(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.resolver = context.getApplicationContext() != null
                ? context.getApplicationContext().getContentResolver() : context.getContentResolver();
    }

    /**
     * The first call's context is kept (as its application context) for every later call.
     */
    public static MusicSearcher getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicSearcher.class) {
                if (instance == null) {
                    instance = new MusicSearcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Removes the media store's audio entry of the file at path (not the file itself), so music
     * apps stop listing a deleted recording. Returns quietly when there is no such entry.
     */
    @SuppressWarnings("deprecation")
    public void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Matches on the DATA column, the file path; 0 rows means the file had no entry.
            int rows = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path});
            Log.d(TAG, "delete " + path + ": " + rows);
        } catch (RuntimeException e) {
            // No media provider, or no permission for it: the entry simply stays.
            Log.e(TAG, "delete " + path, e);
        }
    }
}
