/*
 * Formats epoch-millisecond timestamps as UTC text with Joda-Time patterns and finds the epoch
 * millis at the start of the current UTC day.
 */
package com.torrotra.util;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtil {
    
    public static String genDateTimeMillisecondString(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.UTC);
        // The literal Z holds because the DateTime is pinned to UTC; milliseconds are always three
        // digits.
        return dateTime.toString("YYYY-MM-dd'T'HH:mm:ss.SSS'Z'");
    }
    
    public static String genDateTimeStringAsFileName(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.UTC); // don't use local zone
        // Colons are replaced by h, m and s markers, e.g. 14:05:09 becomes T14h05m09s.
        return dateTime.toString("YYYY-MM-dd'T'HH'h'mm'm'ss's'");
    }
    
    public static String genDateTimeString(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.UTC); // don't use local zone
        return dateTime.toString("YYYY-MM-dd'T'HH:mm:ss");
    }

    public static String genDateString(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.UTC); // don't use local zone
        return dateTime.toString("YYYY-MM-dd");
    }
    
    public static String genDateHourString(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.UTC); // don't use local zone
        return dateTime.toString("YYYY-MM-dd-HH");
    }

    public static long getTodayStartTime() {
        // Zeroing the time fields of a GMT calendar gives UTC midnight of today, whatever the
        // JVM's default zone is.
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.add(Calendar.DATE, 0);
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }
}
