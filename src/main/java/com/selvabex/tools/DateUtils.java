package com.selvabex.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Accepted input shapes of the service's dates, longest first. */
    private static final String[] INPUT_FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd"
    };

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
    }

    /**
     * Shortens a service date for a list row: "MM-dd HH:mm" within the current year,
     * "yyyy-MM-dd HH:mm" for other years. A date without a time keeps only its day part
     * ("MM-dd" / "yyyy-MM-dd"). Text that is not a date comes back unchanged, null as "".
     */
    public static String dateChange(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String text = date.trim();
        // parse(String) ignores trailing text, so the formats are tried longest first. Otherwise
        // "yyyy-MM-dd" would accept a date with a time and drop the time.
        for (String format : INPUT_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year.
            parser.setLenient(false);
            Date parsed;
            try {
                parsed = parser.parse(text);
            } catch (ParseException e) {
                continue;
            }
            boolean hasTime = format.contains("HH");
            // The current year comes from the default time zone, the same one the parser used.
            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            calendar.setTime(parsed);
            boolean sameYear = calendar.get(Calendar.YEAR) == thisYear;
            String pattern = (sameYear ? "MM-dd" : "yyyy-MM-dd") + (hasTime ? " HH:mm" : "");
            return new SimpleDateFormat(pattern, Locale.CHINA).format(parsed);
        }
        // The original text comes back, untrimmed.
        return date;
    }
}
