package com.selvabex.tools;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Creates the file, and its missing parent folders, when it does not exist yet.
     */
    public static void createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is only logged; createNewFile below then fails and logs as well.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create folder " + parent);
        }
        try {
            // An existing file is left untouched, content included.
            if (!file.exists() && !file.createNewFile()) {
                Log.e(TAG, "cannot create " + path);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + path, e);
        }
    }

    /**
     * Deletes the file when it exists.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            Log.e(TAG, "cannot delete " + path);
        }
    }

    /**
     * The file's name without folder and without extension: "/sdcard/Record/abc.aac" gives
     * "abc". A name that starts with its only dot keeps it (".nomedia").
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, and only the last extension goes: "a.tar.gz" gives "a.tar".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * The file's size in bytes; 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // isFile leaves out folders, whose length is not a content size.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * The play time of an audio file in milliseconds; 0 when it cannot be read.
     */
    public static long getRecordDuration(Context context, String path) {
        // A missing file returns before either media reader is created.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return 0;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(value)) {
                // A value that is not a number throws NumberFormatException. It is caught below,
                // leaving duration 0 so the MediaPlayer path is tried.
                duration = Long.parseLong(value.trim());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getRecordDuration (retriever): " + path, e);
        } finally {
            // Guarded so a failing release cannot escape the finally block and lose the result.
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        if (duration > 0) {
            return duration;
        }
        // Some files carry no duration tag; MediaPlayer works it out from the stream.
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            // MediaPlayer reports -1 when the duration is unknown; it is clamped to 0.
            duration = Math.max(0, player.getDuration());
        } catch (Exception e) {
            Log.e(TAG, "getRecordDuration (player): " + path, e);
            duration = 0;
        } finally {
            if (player != null) {
                // Released on both the success and the failure path.
                player.release();
            }
        }
        return duration;
    }
}
