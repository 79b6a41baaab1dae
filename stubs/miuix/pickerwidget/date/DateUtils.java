// Stand-in for the outside UI framework's miuix.pickerwidget.date.DateUtils: formats a time by flags through
// android.text.format.DateFormat (4 hour, 8 minute, 16 12-hour, 32 24-hour, 64 with AM/PM in 12-hour time; 256 date,
// 512 weekday, 1024 year), in the default time zone or the one given.
package miuix.pickerwidget.date;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.TimeZone;

public class DateUtils {

    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    public static final int FORMAT_SHOW_HOUR = 4;
    public static final int FORMAT_SHOW_MINUTE = 8;
    public static final int FORMAT_12HOUR = 16;
    public static final int FORMAT_24HOUR = 32;
    public static final int FORMAT_SHOW_AM_PM = 64;
    public static final int FORMAT_SHOW_DATE = 256;
    public static final int FORMAT_SHOW_WEEKDAY = 512;
    public static final int FORMAT_SHOW_YEAR = 1024;

    public static String formatDateTime(Context context, long millis, int flags) {
        return formatDateTime(context, millis, flags, TimeZone.getDefault());
    }

    public static String formatDateTime(Context context, long millis, int flags, TimeZone timeZone) {
        boolean is24Hour = (flags & FORMAT_24HOUR) != 0
                || ((flags & FORMAT_12HOUR) == 0 && DateFormat.is24HourFormat(context));
        StringBuilder pattern = new StringBuilder();
        if ((flags & FORMAT_SHOW_WEEKDAY) != 0) {
            pattern.append("EEEE");
        }
        if ((flags & FORMAT_SHOW_DATE) != 0) {
            if (pattern.length() > 0) {
                pattern.append(", ");
            }
            pattern.append((flags & FORMAT_SHOW_YEAR) != 0 ? "MMMM d, yyyy" : "MMMM d");
        }
        StringBuilder time = new StringBuilder();
        if ((flags & FORMAT_SHOW_HOUR) != 0) {
            time.append(is24Hour ? "HH" : "h");
        }
        if ((flags & FORMAT_SHOW_MINUTE) != 0) {
            time.append(time.length() > 0 ? ":mm" : "mm");
        }
        if (!is24Hour && (flags & FORMAT_SHOW_AM_PM) != 0 && time.length() > 0) {
            time.append(" a");
        }
        if (time.length() > 0) {
            if (pattern.length() > 0) {
                pattern.append(' ');
            }
            pattern.append(time);
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(millis);
        return DateFormat.format(pattern.toString(), calendar).toString();
    }
}
