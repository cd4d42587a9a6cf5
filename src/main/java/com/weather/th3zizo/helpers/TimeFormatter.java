/*
 * Formats times as the wall-clock time at a place by shifting the instant by the place's offset
 * and then formatting in UTC, so no time-zone ID for the place is needed. The context variants
 * take the user's time or date pattern from WeatherFormatter.
 */
package com.weather.th3zizo.helpers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times shown at a place: "offset" is the place's offset from UTC in milliseconds.
 */
public class TimeFormatter {

    public static String formatTime(long millis, int offset, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 12:00 UTC with an offset of 3,600,000 (one hour) is formatted as 13:00.
        // Formatting in the device's zone instead would add the device's own offset on top.
        return format.format(new Date(millis + offset));
    }

    public static String formatCurrentTime(int offset, String pattern) {
        return formatTime(System.currentTimeMillis(), offset, pattern);
    }

    public static String formatTimeWithContext(long millis, int offset, Context context) {
        return formatTime(millis, offset, WeatherFormatter.getTimePattern(context));
    }

    public static String formatDate(long millis, int offset, Context context) {
        return formatTime(millis, offset, WeatherFormatter.getDatePattern(context));
    }

    public static String formatCurrentDate(Context context, int offset) {
        return formatDate(System.currentTimeMillis(), offset, context);
    }
}
