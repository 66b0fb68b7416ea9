package com.selvabex.ui.exafunction;

import android.content.Context;
import android.content.SharedPreferences;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a screen's last refresh time in SharedPreferences (under the screen's timePrefName) and
 * shows it as the pull-to-refresh header's last-updated label.
 */
public class PullToRefreshFunction extends BaseFunction {

    /**
     * One preferences file for all screens; each screen needs its own timePrefName or they share
     * one time.
     */
    private static final String PREF_NAME = "refresh_time";
    private static final String LABEL_PREFIX = "最后更新:";

    private PullToRefreshInfo pullToRefreshInfo;

    public void setPullToRefreshInfo(PullToRefreshInfo pullToRefreshInfo) {
        this.pullToRefreshInfo = pullToRefreshInfo;
    }

    @Override
    public void onStart() {
        // Shows the time of the previous refresh, kept from an earlier visit.
        if (isLeagal()) {
            // Null until this key has been refreshed once; the label is then left as it is.
            String time = getPreferences().getString(pullToRefreshInfo.timePrefName, null);
            if (time != null) {
                showTime(time);
            }
        }
    }

    /**
     * Records now as the last refresh and shows it.
     */
    public void updateRefreshTime() {
        if (isLeagal()) {
            // Minute precision; the stored text is shown as is on later visits.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            // apply() writes in the background; the label is updated right away regardless.
            getPreferences().edit().putString(pullToRefreshInfo.timePrefName, time).apply();
            showTime(time);
        }
    }

    private void showTime(String time) {
        pullToRefreshInfo.refresh_lv.getLoadingLayoutProxy().setLastUpdatedLabel(LABEL_PREFIX + time);
    }

    private SharedPreferences getPreferences() {
        return pullToRefreshInfo.refresh_lv.getContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLeagal() {
        // Needs info with both a key and a view; otherwise onStart and updateRefreshTime do
        // nothing.
        return super.isLeagal() &&
                pullToRefreshInfo != null &&
                pullToRefreshInfo.timePrefName != null &&
                pullToRefreshInfo.refresh_lv != null;
    }

    /**
     * Which preference key holds the time, and which refresh view shows it.
     */
    public static class PullToRefreshInfo {
        public String timePrefName;
        public PullToRefreshBase<?> refresh_lv;
    }
}
