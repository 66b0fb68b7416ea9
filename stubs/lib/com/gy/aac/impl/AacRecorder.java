/*
 * Stand-in for the com.gy.aac AAC recorder library that the app was built against: written from
 * the app's callers, called members only. The recorder is a device, so this one records nothing:
 * it times the take, reports the elapsed time, and on stop writes a file as long as the take (16-bit
 * mono silence at the sample rate, in a WAV container so players can read it; the name keeps the
 * ".aac" extension the app expects).
 */
package com.gy.aac.impl;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gy.aac.AbstractRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records into the folder "Record" of the external storage. start / pause / resume / stop drive
 * one take; the listener hears the elapsed time every {@link #PROGRESS_INTERVAL} ms while
 * recording, and onEnd(duration, END) once the file is written. reset() discards the current take
 * (its file too, unless it was kept by rename) and reports onEnd(duration, RESET) for a take that
 * had not ended yet.
 */
public class AacRecorder extends AbstractRecord {

    private static final long PROGRESS_INTERVAL = 200;
    private static final String EXTENSION = ".aac";

    private enum Phase {
        IDLE, RECORDING, PAUSED, STOPPED
    }

    private final Context mContext;
    private final int mSampleRate;
    private final int mBufferSize;
    private final Handler mHandler;

    private Phase mPhase = Phase.IDLE;
    private long mAccumulated;
    private long mSegmentStart;
    private File mSaveFile;
    private String mDate;
    /** The saved file was renamed by the user: reset() leaves it alone. */
    private boolean mKept;
    /** onEnd(END) is posted but not delivered yet. */
    private Runnable mPendingEnd;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPhase == Phase.RECORDING) {
                notifyProgress(elapsed());
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AacRecorder(Context context, int sampleRate, int bufferSize) {
        mContext = context;
        mSampleRate = sampleRate;
        mBufferSize = bufferSize > 0 ? bufferSize : 4096;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start() {
        if (mPhase == Phase.RECORDING || mPhase == Phase.PAUSED) {
            return;
        }
        cancelPendingEnd();
        Date now = new Date();
        mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
        String baseName = "录音_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(now);
        mSaveFile = uniqueFile(getRecordDir(), baseName);
        mKept = false;
        mAccumulated = 0;
        mSegmentStart = SystemClock.uptimeMillis();
        mPhase = Phase.RECORDING;
        notifyProgress(0);
        mHandler.postDelayed(mProgress, PROGRESS_INTERVAL);
    }

    @Override
    public void pause() {
        if (mPhase != Phase.RECORDING) {
            return;
        }
        mAccumulated = elapsed();
        mPhase = Phase.PAUSED;
        mHandler.removeCallbacks(mProgress);
        notifyProgress(mAccumulated);
    }

    @Override
    public void resume() {
        if (mPhase != Phase.PAUSED) {
            return;
        }
        mSegmentStart = SystemClock.uptimeMillis();
        mPhase = Phase.RECORDING;
        mHandler.postDelayed(mProgress, PROGRESS_INTERVAL);
    }

    /**
     * Ends the take: writes the file, then reports onEnd(duration, END) from the main thread's
     * queue (so a reset() right after stop() still discards the take). Does nothing when idle.
     */
    @Override
    public void stop() {
        if (mPhase != Phase.RECORDING && mPhase != Phase.PAUSED) {
            return;
        }
        final long duration = elapsed();
        mHandler.removeCallbacks(mProgress);
        mAccumulated = duration;
        mPhase = Phase.STOPPED;
        notifyProgress(duration);
        final boolean written = writeSilence(mSaveFile, duration);
        if (!written) {
            mSaveFile.delete();
        }
        mPendingEnd = new Runnable() {
            @Override
            public void run() {
                mPendingEnd = null;
                if (mRecordListener != null) {
                    mRecordListener.onEnd(duration, written ? State.END : State.RESET);
                }
            }
        };
        mHandler.post(mPendingEnd);
    }

    /**
     * Discards the current take: a running take stops without a file, a saved file that was not
     * renamed is deleted; the elapsed time goes back to 0.
     */
    @Override
    public void reset() {
        mHandler.removeCallbacks(mProgress);
        boolean unreported = mPhase == Phase.RECORDING || mPhase == Phase.PAUSED || mPendingEnd != null;
        long duration = mPhase == Phase.IDLE ? 0 : elapsed();
        cancelPendingEnd();
        if (mSaveFile != null && !mKept && mSaveFile.exists()) {
            mSaveFile.delete();
        }
        mPhase = Phase.IDLE;
        mAccumulated = 0;
        if (unreported && mRecordListener != null) {
            mRecordListener.onEnd(duration, State.RESET);
        }
        notifyProgress(0);
    }

    /**
     * Renames the saved file to newName (the extension is added) in the same folder and keeps it.
     * The save path follows the new name; a name already taken leaves the file as it is.
     */
    public void rename(String newName) {
        if (mSaveFile == null || newName == null || newName.trim().length() == 0) {
            return;
        }
        String name = newName.trim();
        if (!name.endsWith(EXTENSION)) {
            name = name + EXTENSION;
        }
        File target = new File(mSaveFile.getParentFile(), name);
        if (target.equals(mSaveFile)) {
            mKept = true;
            return;
        }
        if (!target.exists() && mSaveFile.renameTo(target)) {
            mSaveFile = target;
            mKept = true;
        }
    }

    /** The file of the current or last take; null before the first start(). */
    public String getSavePath() {
        return mSaveFile == null ? null : mSaveFile.getAbsolutePath();
    }

    /** When the current or last take started, "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return mDate;
    }

    private long elapsed() {
        if (mPhase == Phase.RECORDING) {
            return mAccumulated + (SystemClock.uptimeMillis() - mSegmentStart);
        }
        return mAccumulated;
    }

    private void notifyProgress(long duration) {
        if (mRecordListener != null) {
            mRecordListener.onRecordProgress(duration);
        }
    }

    private void cancelPendingEnd() {
        if (mPendingEnd != null) {
            mHandler.removeCallbacks(mPendingEnd);
            mPendingEnd = null;
        }
    }

    private File getRecordDir() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = mContext.getFilesDir();
        }
        File dir = new File(root, "Record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File uniqueFile(File dir, String baseName) {
        File file = new File(dir, baseName + EXTENSION);
        int n = 1;
        while (file.exists()) {
            file = new File(dir, baseName + "(" + n + ")" + EXTENSION);
            n++;
        }
        return file;
    }

    /** 16-bit mono PCM silence of the given length, after a 44-byte WAV header. */
    private boolean writeSilence(File file, long durationMs) {
        long dataLength = mSampleRate * 2L * durationMs / 1000;
        dataLength -= dataLength % 2;
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(wavHeader(dataLength));
            byte[] buffer = new byte[mBufferSize];
            long left = dataLength;
            while (left > 0) {
                int n = (int) Math.min(buffer.length, left);
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    private byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = mSampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataLength));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, mSampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
