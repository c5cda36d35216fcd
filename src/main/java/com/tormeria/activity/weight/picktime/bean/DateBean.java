/*
 * Splits a Date into public fields using the default Calendar and time zone, with month shifted to
 * 1-12, and builds a Date back from them. The fields may be set freely; toDate clamps the day to
 * the month's length, so a day past the month's end never rolls into the next month.
 */
package com.tormeria.activity.weight.picktime.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * A picked date and time; month is 1-12.
 */
public class DateBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    public DateBean(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Days in the held month.
     */
    public int daysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields so that only year and month decide the answer; February of a
        // leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the result always falls on a whole minute.
        calendar.clear();
        calendar.set(year, month - 1, Math.min(day, daysOfMonth()), hour, minute, 0);
        return calendar.getTime();
    }
}
