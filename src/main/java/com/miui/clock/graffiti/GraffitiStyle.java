/*
 * Static lookup tables that map a time or date field value to the drawable used to draw it in the
 * graffiti clock style, with one array per field and, for weekday, month and day, one per
 * language. Each table is indexed directly by the field value, so callers pick an entry with no
 * arithmetic. Hours and minutes start at index 0, while the weekday, month and day tables reserve
 * index 0 and begin their real entries at 1. The single method reads one flag out of a packed
 * extra-flags value.
 */
package com.miui.clock.graffiti;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;

public class GraffitiStyle {

    /**
     * 24 entries, where the index equals the hour of day in 24-hour form, from 0 to 23; for
     * example 13 selects graffiti_hour_13, so a 12-hour value must be converted first or afternoon
     * hours would show morning glyphs.
     */
    public static final int[] mTimeHourResource = {
            R.drawable.graffiti_hour_00,
            R.drawable.graffiti_hour_01,
            R.drawable.graffiti_hour_02,
            R.drawable.graffiti_hour_03,
            R.drawable.graffiti_hour_04,
            R.drawable.graffiti_hour_05,
            R.drawable.graffiti_hour_06,
            R.drawable.graffiti_hour_07,
            R.drawable.graffiti_hour_08,
            R.drawable.graffiti_hour_09,
            R.drawable.graffiti_hour_10,
            R.drawable.graffiti_hour_11,
            R.drawable.graffiti_hour_12,
            R.drawable.graffiti_hour_13,
            R.drawable.graffiti_hour_14,
            R.drawable.graffiti_hour_15,
            R.drawable.graffiti_hour_16,
            R.drawable.graffiti_hour_17,
            R.drawable.graffiti_hour_18,
            R.drawable.graffiti_hour_19,
            R.drawable.graffiti_hour_20,
            R.drawable.graffiti_hour_21,
            R.drawable.graffiti_hour_22,
            R.drawable.graffiti_hour_23
    };

    /**
     * 60 entries, where the index equals the minute from 0 to 59; minute 7 selects
     * graffiti_minute_07, and any index of 60 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] mTimeMinuteResource = {
            R.drawable.graffiti_minute_00,
            R.drawable.graffiti_minute_01,
            R.drawable.graffiti_minute_02,
            R.drawable.graffiti_minute_03,
            R.drawable.graffiti_minute_04,
            R.drawable.graffiti_minute_05,
            R.drawable.graffiti_minute_06,
            R.drawable.graffiti_minute_07,
            R.drawable.graffiti_minute_08,
            R.drawable.graffiti_minute_09,
            R.drawable.graffiti_minute_10,
            R.drawable.graffiti_minute_11,
            R.drawable.graffiti_minute_12,
            R.drawable.graffiti_minute_13,
            R.drawable.graffiti_minute_14,
            R.drawable.graffiti_minute_15,
            R.drawable.graffiti_minute_16,
            R.drawable.graffiti_minute_17,
            R.drawable.graffiti_minute_18,
            R.drawable.graffiti_minute_19,
            R.drawable.graffiti_minute_20,
            R.drawable.graffiti_minute_21,
            R.drawable.graffiti_minute_22,
            R.drawable.graffiti_minute_23,
            R.drawable.graffiti_minute_24,
            R.drawable.graffiti_minute_25,
            R.drawable.graffiti_minute_26,
            R.drawable.graffiti_minute_27,
            R.drawable.graffiti_minute_28,
            R.drawable.graffiti_minute_29,
            R.drawable.graffiti_minute_30,
            R.drawable.graffiti_minute_31,
            R.drawable.graffiti_minute_32,
            R.drawable.graffiti_minute_33,
            R.drawable.graffiti_minute_34,
            R.drawable.graffiti_minute_35,
            R.drawable.graffiti_minute_36,
            R.drawable.graffiti_minute_37,
            R.drawable.graffiti_minute_38,
            R.drawable.graffiti_minute_39,
            R.drawable.graffiti_minute_40,
            R.drawable.graffiti_minute_41,
            R.drawable.graffiti_minute_42,
            R.drawable.graffiti_minute_43,
            R.drawable.graffiti_minute_44,
            R.drawable.graffiti_minute_45,
            R.drawable.graffiti_minute_46,
            R.drawable.graffiti_minute_47,
            R.drawable.graffiti_minute_48,
            R.drawable.graffiti_minute_49,
            R.drawable.graffiti_minute_50,
            R.drawable.graffiti_minute_51,
            R.drawable.graffiti_minute_52,
            R.drawable.graffiti_minute_53,
            R.drawable.graffiti_minute_54,
            R.drawable.graffiti_minute_55,
            R.drawable.graffiti_minute_56,
            R.drawable.graffiti_minute_57,
            R.drawable.graffiti_minute_58,
            R.drawable.graffiti_minute_59
    };

    /**
     * Index 0 holds 0, which is never a valid resource id, so the table expects a 1-based,
     * Sunday-first weekday, with index 1 for Sunday through index 7 for Saturday. The drawable
     * suffixes count from Monday instead, so index 4, Wednesday, resolves to graffiti_week_3_zh.
     * Passing the index 0 entry to getDrawable would throw Resources.NotFoundException.
     */
    public static final int[] mWeekResource_ZH = {
            0,
            R.drawable.graffiti_week_7_zh,// sunday
            R.drawable.graffiti_week_1_zh,// monday
            R.drawable.graffiti_week_2_zh,
            R.drawable.graffiti_week_3_zh,
            R.drawable.graffiti_week_4_zh,
            R.drawable.graffiti_week_5_zh,
            R.drawable.graffiti_week_6_zh// saturday
    };

    /**
     * Same 8-entry layout and Sunday-first indexing as the Chinese table, so one weekday value can
     * index either table; only the language of the glyph differs.
     */
    public static final int[] mWeekResource_EN = {
            0,
            R.drawable.graffiti_week_7_en,// sunday
            R.drawable.graffiti_week_1_en,// monday
            R.drawable.graffiti_week_2_en,
            R.drawable.graffiti_week_3_en,
            R.drawable.graffiti_week_4_en,
            R.drawable.graffiti_week_5_en,
            R.drawable.graffiti_week_6_en// saturday
    };

    /**
     * Index 0 is the 0 placeholder and indexes 1 to 12 map straight to months 1 to 12, so a
     * 0-based month value needs 1 added before lookup; for example, a 0-based value of 11 reaches
     * December at index 12 only after that step.
     */
    public static final int[] mMonthResource_ZH = {
            0,
            R.drawable.graffiti_month_1_zh,
            R.drawable.graffiti_month_2_zh,
            R.drawable.graffiti_month_3_zh,
            R.drawable.graffiti_month_4_zh,
            R.drawable.graffiti_month_5_zh,
            R.drawable.graffiti_month_6_zh,
            R.drawable.graffiti_month_7_zh,
            R.drawable.graffiti_month_8_zh,
            R.drawable.graffiti_month_9_zh,
            R.drawable.graffiti_month_10_zh,
            R.drawable.graffiti_month_11_zh,
            R.drawable.graffiti_month_12_zh
    };

    /**
     * Same 13-entry, 1-based layout as the Chinese month table, kept in step so that one month
     * index serves both languages.
     */
    public static final int[] mMonthResource_EN = {
            0,
            R.drawable.graffiti_month_1_en,
            R.drawable.graffiti_month_2_en,
            R.drawable.graffiti_month_3_en,
            R.drawable.graffiti_month_4_en,
            R.drawable.graffiti_month_5_en,
            R.drawable.graffiti_month_6_en,
            R.drawable.graffiti_month_7_en,
            R.drawable.graffiti_month_8_en,
            R.drawable.graffiti_month_9_en,
            R.drawable.graffiti_month_10_en,
            R.drawable.graffiti_month_11_en,
            R.drawable.graffiti_month_12_en
    };

    /**
     * 32 entries: index 0 is the unusable 0 placeholder and indexes 1 to 31 are the days of the
     * month, so the day value indexes the table directly; day 31 maps to graffiti_day_31_zh in the
     * last slot.
     */
    public static final int[] mDayResource_ZH = {
            0,
            R.drawable.graffiti_day_01_zh,
            R.drawable.graffiti_day_02_zh,
            R.drawable.graffiti_day_03_zh,
            R.drawable.graffiti_day_04_zh,
            R.drawable.graffiti_day_05_zh,
            R.drawable.graffiti_day_06_zh,
            R.drawable.graffiti_day_07_zh,
            R.drawable.graffiti_day_08_zh,
            R.drawable.graffiti_day_09_zh,
            R.drawable.graffiti_day_10_zh,
            R.drawable.graffiti_day_11_zh,
            R.drawable.graffiti_day_12_zh,
            R.drawable.graffiti_day_13_zh,
            R.drawable.graffiti_day_14_zh,
            R.drawable.graffiti_day_15_zh,
            R.drawable.graffiti_day_16_zh,
            R.drawable.graffiti_day_17_zh,
            R.drawable.graffiti_day_18_zh,
            R.drawable.graffiti_day_19_zh,
            R.drawable.graffiti_day_20_zh,
            R.drawable.graffiti_day_21_zh,
            R.drawable.graffiti_day_22_zh,
            R.drawable.graffiti_day_23_zh,
            R.drawable.graffiti_day_24_zh,
            R.drawable.graffiti_day_25_zh,
            R.drawable.graffiti_day_26_zh,
            R.drawable.graffiti_day_27_zh,
            R.drawable.graffiti_day_28_zh,
            R.drawable.graffiti_day_29_zh,
            R.drawable.graffiti_day_30_zh,
            R.drawable.graffiti_day_31_zh
    };

    /**
     * English counterpart with the same 1-based layout; both day tables must keep the same length
     * so that one index is valid in each.
     */
    public static final int[] mDayResource_EN = {
            0,
            R.drawable.graffiti_day_01_en,
            R.drawable.graffiti_day_02_en,
            R.drawable.graffiti_day_03_en,
            R.drawable.graffiti_day_04_en,
            R.drawable.graffiti_day_05_en,
            R.drawable.graffiti_day_06_en,
            R.drawable.graffiti_day_07_en,
            R.drawable.graffiti_day_08_en,
            R.drawable.graffiti_day_09_en,
            R.drawable.graffiti_day_10_en,
            R.drawable.graffiti_day_11_en,
            R.drawable.graffiti_day_12_en,
            R.drawable.graffiti_day_13_en,
            R.drawable.graffiti_day_14_en,
            R.drawable.graffiti_day_15_en,
            R.drawable.graffiti_day_16_en,
            R.drawable.graffiti_day_17_en,
            R.drawable.graffiti_day_18_en,
            R.drawable.graffiti_day_19_en,
            R.drawable.graffiti_day_20_en,
            R.drawable.graffiti_day_21_en,
            R.drawable.graffiti_day_22_en,
            R.drawable.graffiti_day_23_en,
            R.drawable.graffiti_day_24_en,
            R.drawable.graffiti_day_25_en,
            R.drawable.graffiti_day_26_en,
            R.drawable.graffiti_day_27_en,
            R.drawable.graffiti_day_28_en,
            R.drawable.graffiti_day_29_en,
            R.drawable.graffiti_day_30_en,
            R.drawable.graffiti_day_31_en
    };

    /**
     * Delegates to ClockStyleInfo.hasExtraFlag with the fixed flag value 1, so the answer comes
     * entirely from how that helper tests extraFlags; nothing else is checked here.
     */
    public static boolean isHiddenDoodleByFlag(int extraFlags) {
        return ClockStyleInfo.hasExtraFlag(extraFlags, 1);
    }
}
