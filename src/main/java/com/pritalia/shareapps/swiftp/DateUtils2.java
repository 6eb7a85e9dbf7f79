/*
 * Converts between epoch milliseconds and fourteen-digit UTC timestamps (year first, no
 * separators), and sleeps the calling thread. Each conversion builds its own formatter, so no
 * SimpleDateFormat instance is ever shared between threads.
 */
package com.pritalia.shareapps.swiftp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils2 {

    /**
     * UTC格式
     */
    private static SimpleDateFormat createUtcFormat() {
        // Locale.US keeps the output digits ASCII whatever the device locale is.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat;
    }

    public static void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag, so it is set again here; the sleep
            // simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 格式化时间
     */
    public static String formatTime(long datetime) {
        return createUtcFormat().format(new Date(datetime));
    }

    /**
     * String转时间
     */
    public static Date parseTime(String source) throws ParseException {
        return createUtcFormat().parse(source);
    }
}
