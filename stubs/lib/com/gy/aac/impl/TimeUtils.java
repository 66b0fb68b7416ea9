/*
 * Stand-in for the com.gy.aac AAC recorder library that the app was built against: written from
 * the app's callers, called members only.
 */
package com.gy.aac.impl;

import java.util.Locale;

/**
 * Formats recording times.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /** The timer while recording: "mm:ss" (minutes keep counting past 59, e.g. "75:02"). */
    public static String convertMilliSecondToMinute(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A saved record's length in a list: "x秒" under a minute, else "x分yy秒"; a started second counts
     * (300 ms shows "1秒").
     */
    public static String convertMilliSecondToMinute2(long millis) {
        long seconds = (Math.max(0, millis) + 999) / 1000;
        if (seconds < 60) {
            return seconds + "秒";
        }
        return String.format(Locale.US, "%d分%02d秒", seconds / 60, seconds % 60);
    }
}
