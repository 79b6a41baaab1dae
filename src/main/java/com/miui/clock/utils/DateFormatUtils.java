/*
 * Static time helpers shared by the clocks. formatTime keeps one SimpleDateFormat per pattern and
 * default locale in a static map, guarded together with clearCache by the class lock, and resets
 * the formatter's time zone on every call. The user id is a static field written only by
 * updateCurrentUserId, so getCurrentUserId returns 0 until that has run. The hour and minute
 * helpers pass straight through to ClassicClockTimeUtils and the calendar.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.pickerwidget.date.Calendar;

/**
 * Time formatting of the clocks: the user's 12/24-hour choice, java.text patterns for the current
 * time (formatters cached per pattern and locale until clearCache) and whether the clock runs inside SystemUI.
 */
public class DateFormatUtils {
    /**
     * Keyed by pattern plus default locale, so a locale change creates new entries while the old
     * ones stay until clearCache.
     */
    private static final Map<String, SimpleDateFormat> sCache = new HashMap<>();
    private static int sCurrentUserId;

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static boolean isSystemUI(Context context) {
        return context != null && "com.android.systemui".equals(context.getPackageName());
    }

    /** Formats the current time with a java.text.SimpleDateFormat pattern. */
    public static synchronized String formatTime(String pattern) {
        // SimpleDateFormat is not thread-safe, so the shared instance is only used inside this
        // lock. Key example: pattern "HH:mm" in locale en_US gives "HH:mm|en_US".
        String key = pattern + "|" + Locale.getDefault();
        SimpleDateFormat format = sCache.get(key);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            sCache.put(key, format);
        }
        // A cached formatter keeps whatever zone it was last given, and the default zone can
        // change while it sits in the cache, so the zone is set on every call.
        format.setTimeZone(java.util.TimeZone.getDefault());
        return format.format(new java.util.Date());
    }

    public static synchronized void clearCache() {
        sCache.clear();
    }

    /** Refreshes and returns the user the clock process runs for. */
    public static int updateCurrentUserId() {
        // Stores the hash code of the process's UserHandle; getCurrentUserId returns this value,
        // or 0 before the first call.
        sCurrentUserId = android.os.Process.myUserHandle().hashCode();
        return sCurrentUserId;
    }

    public static int getCurrentUserId() {
        return sCurrentUserId;
    }

    public static String getTimeString(int value, boolean padZero) {
        return ClassicClockTimeUtils.getTimeString(value, padZero);
    }

    public static int getHourInt(boolean is24Hour, Calendar calendar) {
        return ClassicClockTimeUtils.getHourInt(is24Hour, calendar);
    }

    public static int getMinInt(Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }
}
