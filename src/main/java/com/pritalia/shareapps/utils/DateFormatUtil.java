/*
 * Turns epoch-millisecond timestamps into display strings: a short relative form for lists, and a
 * fixed year-month-day form.
 */
package com.pritalia.shareapps.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.pritalia.share.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    /**
     * Picks one of three forms by comparing calendar fields in the device's default time zone. A
     * value from an earlier year shows abbreviated month, day and year; a value on the same day of
     * the year shows the localized today string; any other value shows month and day without the
     * year.
     */
    public static String formatRelativeTime(Context context, long value) {
        String timeString;
        Calendar nowCalendar = Calendar.getInstance();
        Calendar valueCalendar = Calendar.getInstance();
        valueCalendar.setTimeInMillis(value);

        int currentYear = nowCalendar.get(Calendar.YEAR);
        int valueYear = valueCalendar.get(Calendar.YEAR);
        int currentDayOfYear = nowCalendar.get(Calendar.DAY_OF_YEAR);
        int valueDayOfYear = valueCalendar.get(Calendar.DAY_OF_YEAR);

        if (currentYear > valueYear) {
            DateFormat.getDateInstance();
            timeString = DateUtils.formatDateTime(context, value, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
        } else if (currentDayOfYear == valueDayOfYear) {
            timeString = context.getString(R.string.today);
        } else {
            timeString = DateUtils.formatDateTime(context, value, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
        }

        return timeString;
    }

    public static String formatIsoDate(long value) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the device's default time zone and Latin digits in any locale, e.g. "2024-03-07".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date(value));
    }
}
