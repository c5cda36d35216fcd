/*
 * Converts between millisecond timestamps and display strings with SimpleDateFormat, in the
 * default locale and time zone. Each method that owns a pattern builds a new formatter per call,
 * so no formatter is shared between threads. getTime uses the caller's formatter instead.
 */
package com.tormeria.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /** Milliseconds of a date string in the given pattern; 0 when it is empty or does not parse. */
    public static long stringToLong(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // parse reads from the start of the text and may stop early, so extra characters after
            // a valid date are accepted.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** [0] the day "yyyy-MM-dd", [1] the time "HH:mm" of a call. */
    public static String[] getCallTimes(long time) {
        Date date = new Date(time);
        return new String[]{
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date),
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)};
    }

    /**
     * A message time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String getChatTime(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 day also crosses month and year boundaries, so on the first day of a year the
        // last day of the previous year still counts as yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(then, today)) {
            pattern = "HH:mm";
        } else if (sameDay(then, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
