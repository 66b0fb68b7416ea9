/*
 * Stand-in for the com.gy.aac AAC recorder library that the app was built against: written from
 * the app's callers, called members only. A recorder is a device; the stand-in in
 * com.gy.aac.impl.AacRecorder times the take and writes a file of silence.
 */
package com.gy.aac;

/**
 * A recorder that reports its progress and its end to one listener.
 */
public abstract class AbstractRecord {

    /** How a take ended: END = saved to the save path; RESET = discarded, no file kept. */
    public enum State {
        END, RESET
    }

    public interface OnRecordListener {
        /** Elapsed recording time so far, in milliseconds; called on the main thread. */
        void onRecordProgress(long durationMs);

        /** The take is over; called on the main thread. */
        void onEnd(long durationMs, AbstractRecord.State state);
    }

    protected OnRecordListener mRecordListener;

    public void setRecordListener(OnRecordListener listener) {
        mRecordListener = listener;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void reset();
}
