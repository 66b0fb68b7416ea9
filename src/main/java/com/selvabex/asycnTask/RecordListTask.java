/*
 * startScan hands the work to a new thread named "RecordListTask", which builds the whole list in
 * scan and then posts it through a main-looper handler. Each Record gets the file name, absolute
 * path, modification time formatted as "yyyy-MM-dd HH:mm:ss", and the size and duration that
 * FileUtils reads from the path. Calls may overlap; each runs its own thread and delivers its own
 * list.
 */
package com.selvabex.asycnTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gy.record.beans.Record;
import com.selvabex.tools.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the .aac recordings of a folder off the UI thread, newest first, and hands the list to
 * the listener on the UI thread. A missing folder gives an empty list.
 */
public class RecordListTask {
    private static final String SUFFIX = ".aac";

    private final String dirPath;
    private final Context context;
    /**
     * Bound to the main looper, so OnFind runs on the UI thread whichever thread called startScan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFileListListener onFileListListener;

    public RecordListTask(String dirPath, Context context) {
        this.dirPath = dirPath;
        // Keeps the application context where there is one, so the scan thread does not hold the
        // caller's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnFileFindListener(OnFileListListener onFileListListener) {
        this.onFileListListener = onFileListListener;
    }

    /**
     * Starts one scan; each call scans again.
     */
    public void startScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, including every FileUtils call per file, so slow
                // duration reads never block the UI.
                final List<Record> list = scan();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, not when the scan started; with
                        // none set the list is dropped.
                        if (onFileListListener != null) {
                            onFileListListener.OnFind(list);
                        }
                    }
                });
            }
        }, "RecordListTask").start();
    }

    private List<Record> scan() {
        List<Record> list = new ArrayList<Record>();
        if (dirPath == null) {
            return list;
        }
        // listFiles returns null when the folder is missing, is not a folder, or cannot be read,
        // which the check below turns into an empty list.
        File[] files = new File(dirPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lower-cased in an English locale, so "A.AAC" matches too; folders whose names
                // end in ".aac" are skipped.
                return file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(SUFFIX);
            }
        });
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compared by sign rather than by casting the long difference to int, which could
                // overflow. For example, with b 5000 ms newer, diff is 5000 and the result is 1,
                // so b comes first; equal times fall back to ascending names.
                long diff = b.lastModified() - a.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : a.getName().compareTo(b.getName()));
            }
        });
        // Made per scan because SimpleDateFormat is not thread-safe; it uses the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (File file : files) {
            String path = file.getAbsolutePath();
            list.add(new Record(FileUtils.getFileName(path), path,
                    format.format(new Date(file.lastModified())),
                    FileUtils.getFileSize(path),
                    FileUtils.getRecordDuration(context, path)));
        }
        return list;
    }

    /**
     * Receives one list per startScan call, never null, possibly empty.
     */
    public interface OnFileListListener {
        void OnFind(List<Record> list);
    }
}
