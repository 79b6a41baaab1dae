// Stand-in for the outside UI framework's miuix.pickerwidget.date.Calendar: a calendar whose fields hold the
// Gregorian date and time, the Chinese lunar date (android.icu ChineseCalendar) and the current solar term, and
// whose format() takes android.text.format.DateFormat patterns plus lunar letters (Y lunar year, N lunar month,
// e lunar day).
package miuix.pickerwidget.date;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.text.format.DateFormat;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Calendar {

    public static final int ERA = 0;
    public static final int YEAR = 1;
    public static final int YEAR_LUNAR = 2;
    public static final int YEAR_LUNAR_CYCLE = 3;
    public static final int DAY_OF_YEAR = 4;
    public static final int MONTH = 5;
    public static final int MONTH_LUNAR = 6;
    public static final int IS_LEAP_MONTH = 7;
    public static final int WEEK_OF_YEAR = 8;
    public static final int DAY_OF_MONTH = 9;
    public static final int DAY_OF_MONTH_LUNAR = 10;
    public static final int WEEK_OF_MONTH = 11;
    public static final int DAY_OF_WEEK_IN_MONTH = 12;
    public static final int FIRST_DAY_OF_WEEK = 13;
    public static final int DAY_OF_WEEK = 14;
    public static final int SOLAR_TERM = 15;
    public static final int HOUR_12 = 16;
    public static final int AM_PM = 17;
    public static final int HOUR = 18;
    public static final int HOUR_OF_DAY = 18;
    public static final int HOUR_OF_DAY_12 = 19;
    public static final int MINUTE = 20;
    public static final int SECOND = 21;
    public static final int MILLISECOND = 22;
    private static final int FIELD_COUNT = 23;

    /** Gregorian month and day of each solar term in 21st-century years: C of day = [Y*D + C] - L. */
    private static final double[] SOLAR_TERM_C = {
            5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
            7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};
    private static final String[] LUNAR_MONTHS = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private final java.util.Calendar mCalendar;
    private final int[] mFields = new int[FIELD_COUNT];

    public Calendar() {
        this(TimeZone.getDefault());
    }

    public Calendar(TimeZone timeZone) {
        mCalendar = new GregorianCalendar(timeZone);
        compute();
    }

    public static Calendar getInstance() {
        return new Calendar();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    public Calendar setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
        compute();
        return this;
    }

    public TimeZone getTimeZone() {
        return mCalendar.getTimeZone();
    }

    public Calendar setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        compute();
        return this;
    }

    public int get(int field) {
        return mFields[field];
    }

    /** Sets a Gregorian date or time field (year, month, day of month, hour, minute, second, millisecond). */
    public Calendar set(int field, int value) {
        switch (field) {
            case YEAR: mCalendar.set(java.util.Calendar.YEAR, value); break;
            case MONTH: mCalendar.set(java.util.Calendar.MONTH, value); break;
            case DAY_OF_MONTH: mCalendar.set(java.util.Calendar.DAY_OF_MONTH, value); break;
            case DAY_OF_YEAR: mCalendar.set(java.util.Calendar.DAY_OF_YEAR, value); break;
            case HOUR: mCalendar.set(java.util.Calendar.HOUR_OF_DAY, value); break;
            case MINUTE: mCalendar.set(java.util.Calendar.MINUTE, value); break;
            case SECOND: mCalendar.set(java.util.Calendar.SECOND, value); break;
            case MILLISECOND: mCalendar.set(java.util.Calendar.MILLISECOND, value); break;
            default: throw new IllegalArgumentException("field " + field + " can't be set");
        }
        compute();
        return this;
    }

    public Calendar set(int year, int month, int day, int hour, int minute, int second, int millis) {
        mCalendar.set(year, month, day, hour, minute, second);
        mCalendar.set(java.util.Calendar.MILLISECOND, millis);
        compute();
        return this;
    }

    private void compute() {
        java.util.Calendar c = mCalendar;
        mFields[ERA] = c.get(java.util.Calendar.ERA);
        mFields[YEAR] = c.get(java.util.Calendar.YEAR);
        mFields[DAY_OF_YEAR] = c.get(java.util.Calendar.DAY_OF_YEAR);
        mFields[MONTH] = c.get(java.util.Calendar.MONTH);
        mFields[WEEK_OF_YEAR] = c.get(java.util.Calendar.WEEK_OF_YEAR);
        mFields[DAY_OF_MONTH] = c.get(java.util.Calendar.DAY_OF_MONTH);
        mFields[WEEK_OF_MONTH] = c.get(java.util.Calendar.WEEK_OF_MONTH);
        mFields[DAY_OF_WEEK_IN_MONTH] = c.get(java.util.Calendar.DAY_OF_WEEK_IN_MONTH);
        mFields[FIRST_DAY_OF_WEEK] = c.getFirstDayOfWeek();
        mFields[DAY_OF_WEEK] = c.get(java.util.Calendar.DAY_OF_WEEK);
        mFields[HOUR_12] = c.get(java.util.Calendar.HOUR);
        mFields[AM_PM] = c.get(java.util.Calendar.AM_PM);
        mFields[HOUR] = c.get(java.util.Calendar.HOUR_OF_DAY);
        mFields[HOUR_OF_DAY_12] = c.get(java.util.Calendar.HOUR) == 0 ? 12 : c.get(java.util.Calendar.HOUR);
        mFields[MINUTE] = c.get(java.util.Calendar.MINUTE);
        mFields[SECOND] = c.get(java.util.Calendar.SECOND);
        mFields[MILLISECOND] = c.get(java.util.Calendar.MILLISECOND);

        ChineseCalendar lunar = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone(c.getTimeZone().getID()));
        lunar.setTimeInMillis(c.getTimeInMillis());
        mFields[YEAR_LUNAR] = lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
        mFields[YEAR_LUNAR_CYCLE] = lunar.get(ChineseCalendar.YEAR);
        mFields[MONTH_LUNAR] = lunar.get(ChineseCalendar.MONTH);
        mFields[IS_LEAP_MONTH] = lunar.get(ChineseCalendar.IS_LEAP_MONTH);
        mFields[DAY_OF_MONTH_LUNAR] = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        mFields[SOLAR_TERM] = solarTerm(mFields[YEAR], mFields[MONTH], mFields[DAY_OF_MONTH]);
    }

    /** The index (0 Minor Cold ... 23 Winter Solstice) of the last solar term on or before this date. */
    static int solarTerm(int year, int month, int day) {
        int y = year % 100;
        for (int term = month * 2 + 1; term >= month * 2; term--) {
            int leap = term < 4 ? (y - 1) / 4 : y / 4;
            int termDay = (int) (y * 0.2422 + SOLAR_TERM_C[term]) - leap;
            if (day >= termDay) {
                return term;
            }
        }
        return month == 0 ? 23 : month * 2 - 1;
    }

    /** The text of a pattern: DateFormat letters, and Y, N, e for the lunar year, month and day. */
    public String format(Context context, CharSequence pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        String text = pattern.toString();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
                out.append(ch);
                continue;
            }
            if (quoted || (ch != 'Y' && ch != 'N' && ch != 'e')) {
                out.append(ch);
                continue;
            }
            while (i + 1 < text.length() && text.charAt(i + 1) == ch) {
                i++;
            }
            out.append('\'').append(lunarText(ch).replace("'", "''")).append('\'');
        }
        return DateFormat.format(out.toString(), mCalendar).toString();
    }

    private String lunarText(char letter) {
        if (letter == 'Y') {
            int cycle = mFields[YEAR_LUNAR_CYCLE] - 1;
            return STEMS[cycle % 10] + BRANCHES[cycle % 12];
        }
        if (letter == 'N') {
            return (mFields[IS_LEAP_MONTH] != 0 ? "闰" : "") + LUNAR_MONTHS[mFields[MONTH_LUNAR]];
        }
        int day = mFields[DAY_OF_MONTH_LUNAR];
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        return LUNAR_DAY_TENS[day / 10] + DIGITS[day % 10];
    }

    @Override
    public String toString() {
        return "Calendar{" + mCalendar.getTime() + "}";
    }
}
