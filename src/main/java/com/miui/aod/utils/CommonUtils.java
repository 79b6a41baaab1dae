/*
 * Helpers for the clock views: a 12-hour conversion, a Xfermode setter that tolerates null, and
 * the full-brightness value, read by reflection once when the class loads.
 */
package com.miui.aod.utils;

import android.content.Context;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

/**
 * Small helpers shared by the display's clock views.
 */
public final class CommonUtils {
    /** The platform's full screen brightness (PowerManager.BRIGHTNESS_ON, hidden); 255 where it can't be read. */
    public static final int BRIGHTNESS_ON = readBrightnessOn();

    private CommonUtils() {
    }

    private static int readBrightnessOn() {
        try {
            // getInt(null) reads a static field; a missing or inaccessible field falls through to
            // 255.
            return android.os.PowerManager.class.getField("BRIGHTNESS_ON").getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 255;
        }
    }

    public static boolean is24HourFormat(Context context, int userId) {
        return DateFormat.is24HourFormat(context, userId);
    }

    /** The hour of day (0..23) as shown: unchanged in 24-hour format, else 1..12. */
    public static int resolveHour(int hourOfDay, boolean is24HourFormat) {
        if (is24HourFormat) {
            return hourOfDay;
        }
        // For example, 0 gives 12, 12 gives 12, 13 gives 1 and 23 gives 11.
        int hour = hourOfDay % 12;
        return hour == 0 ? 12 : hour;
    }

    public static void setXfermodeForDrawable(Drawable drawable, Xfermode xfermode) {
        if (drawable != null) {
            drawable.setXfermode(xfermode);
        }
    }
}
