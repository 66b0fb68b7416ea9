package com.selvabex.ui.activity.classes;

/**
 * One reward in a student's timeline: when, why and how many stars.
 */
public class Star {

    private String time;/* 奖励时间 */
    private String reason;/* 奖励理由 */
    /**
     * Kept as text; this class never parses it, unlike Rank, which reads its stars as a number.
     */
    private String star;/* 星星数 */

    public Star(String time, String reason, String star) {
        super();
        this.time = time;
        this.reason = reason;
        this.star = star;
    }

    public String getTime() {
        return time;
    }

    public String getReason() {
        return reason;
    }

    public String getStar() {
        return star;
    }

    @Override
    public String toString() {
        return "Star [time=" + time + ", reason=" + reason + ", star=" + star + "]";
    }
}
