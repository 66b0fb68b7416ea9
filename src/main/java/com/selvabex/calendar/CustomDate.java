package com.selvabex.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day (year, month 1-12, day of month). toString gives "yyyy-MM-dd", which is both
 * what the screen shows and what the homework calls send. Moving forward stops at today.
 */
public class CustomDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private int day;

    /**
     * Today.
     */
    public CustomDate() {
        // Only the date fields are copied out, so the time of day is dropped.
        Calendar today = Calendar.getInstance();
        set(today);
    }

    /**
     * The given day; month is 1-12. Out-of-range values roll over the way Calendar does
     * (2015, 13, 1 is 2016-01-01).
     */
    public CustomDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first keeps the current time of day and other fields from leaking in. The
        // lenient default then carries overflow, so day 0 of March 2016 is 2016-02-29.
        calendar.clear();
        calendar.set(year, month - 1, day);
        set(calendar);
    }

    private void set(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-11; the stored month is 1-12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    public int getYear() {
        return year;
    }

    /**
     * 1-12.
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Goes back one day.
     */
    public void decreaseDay() {
        Calendar calendar = toCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        set(calendar);
    }

    /**
     * Goes forward one day unless that would pass today; returns whether it moved.
     */
    public boolean increaseDay() {
        // A date that is today or later stays put, so the date never moves past today.
        if (!isBeforeToday()) {
            return false;
        }
        Calendar calendar = toCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        set(calendar);
        return true;
    }

    public boolean isCurrentDay() {
        CustomDate today = new CustomDate();
        return year == today.year && month == today.month && day == today.day;
    }

    private boolean isBeforeToday() {
        CustomDate today = new CustomDate();
        if (year != today.year) {
            return year < today.year;
        }
        if (month != today.month) {
            return month < today.month;
        }
        return day < today.day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomDate)) {
            return false;
        }
        CustomDate other = (CustomDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Equal dates give equal hashes; 2015-03-10 gives (2015*12+3)*31+10 = 749683.
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits whatever the device locale; 2016-01-05 prints as
        // "2016-01-05".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
