/*
 * Holds the fixed palette and drawable tables for a doodle-style clock. It has two parallel
 * nine-entry style arrays, image tables for hours, minutes, weekdays, months and days, and two
 * single AOD doodle drawables. DoodleClockViewColorStyle stores the colors given to its
 * constructor and resolves them against its current dark flag on each getter call, so CLOCK_BLACK
 * and WHITE trade places when they disagree with the flag and other colors pass through. The
 * colorStyles entries are shared static instances, so setDark on one changes what every later
 * getter on that entry returns. Date tables keep index 0 as 0 so a number counting from 1 indexes
 * them directly.
 */
package com.miui.clock.tiny.doodle;

import android.graphics.Color;

import com.miui.clock.tiny.R;

/**
 * Has no instance state of its own; everything is a static nested type or a static table read by
 * index.
 */
public class DoodleStyle {

    /**
     * Mutable color set for one clock style: the constructor fixes the colors, and only the dark
     * flag can change afterwards, through setDark.
     */
    public static class DoodleClockViewColorStyle {
        /**
         * Serves as the exact value the getters compare against. Only a color equal to this int,
         * such as the "#FF1E1E1E" entries in colorStyles, becomes WHITE when dark is true, so any
         * other dark color is returned unchanged.
         */
        public static final int CLOCK_BLACK = Color.parseColor("#FF1E1E1E");
        /**
         * The constructor copies this into aodPrimaryColor for every instance, and no constructor
         * argument can change it.
         */
        public static final int AOD_CLOCK_BLACK = Color.parseColor("#FFD7D7D7");
        /**
         * Stored and returned as given, and nothing in this class branches on it. In both style
         * arrays it is 2 for the first five entries and 1 for the last four.
         */
        private int language;

        private int primaryColor;
        /**
         * Fallback for getTodayColor, used only when the resolved today bottom is neither
         * CLOCK_BLACK nor WHITE.
         */
        private int todayColor;
        private int todayDayBottom;
        private int dayColor;
        private int dayBottomColor;
        private int leftDoodleColor;
        private int rightDoodleColor;

        private int aodPrimaryColor;

        /**
         * Current mode read by getPrimaryColor and getTodayDayBottom, and through the latter by
         * getTodayColor. setDark changes it.
         */
        private boolean dark;
        /**
         * Snapshot of the constructor's dark argument. setDark never touches it, so it still
         * reports the original mode after the flag has been toggled.
         */
        private boolean defaultDark;

        /**
         * Returns the mode the style was built with, not the one last set through setDark.
         */
        public boolean isDefaultDark() {
            return defaultDark;
        }

        /**
         * Changes only the current mode, so no color field is rewritten. The next call to a
         * dark-dependent getter picks up the new value.
         */
        public void setDark(boolean dark) {
            this.dark = dark;
        }

        public int getAodPrimaryColor() {
            return aodPrimaryColor;
        }

        /**
         * Takes primary, today-bottom, day-bottom and both doodle colors. todayColor, dayColor and
         * aodPrimaryColor are derived here instead of being passed in.
         */
        public DoodleClockViewColorStyle(int language, int primaryColor, int todayDayBottom, int dayBottomColor, int leftDoodleColor, int rightDoodleColor, boolean dark) {
            this.language = language;
            this.primaryColor = primaryColor;
            // Compares against Color.WHITE only, so a CLOCK_BLACK primary yields WHITE here. For
            // entry 0, a WHITE primary gives BLACK, and for entry 1, a CLOCK_BLACK primary gives
            // WHITE.
            this.todayColor = (primaryColor == Color.WHITE ? Color.BLACK : Color.WHITE);
            this.todayDayBottom = todayDayBottom;
            this.dayColor = Color.BLACK;
            this.dayBottomColor = dayBottomColor;
            this.leftDoodleColor = leftDoodleColor;
            this.rightDoodleColor = rightDoodleColor;

            this.aodPrimaryColor = AOD_CLOCK_BLACK;

            this.dark = dark;
            // Both flags start equal, so isDefaultDark and the current mode agree until setDark is
            // called.
            this.defaultDark = dark;
        }

        /**
         * Swaps the two reference colors when they clash with the mode and returns any other
         * primary unchanged. For entry 0 (WHITE, dark true) it returns WHITE, and after
         * setDark(false) it returns CLOCK_BLACK. For entry 1 (CLOCK_BLACK, dark false) it returns
         * CLOCK_BLACK, and after setDark(true) it returns WHITE.
         */
        public int getPrimaryColor() {
            if (dark && primaryColor == CLOCK_BLACK) {
                return Color.WHITE;
            } else if (!dark && primaryColor == Color.WHITE) {
                return CLOCK_BLACK;
            } else {
                return primaryColor;
            }
        }

        /**
         * Picks a contrasting color for the resolved today bottom, so it follows the dark flag
         * indirectly. For entry 1 with dark false, the bottom resolves to CLOCK_BLACK and the
         * result is WHITE. With dark true, the bottom is WHITE and the result is BLACK. For a
         * bottom of any other color, it falls back to the constructor-derived todayColor, which is
         * BLACK for a WHITE primary.
         */
        public int getTodayColor() {
            if (getTodayDayBottom() == CLOCK_BLACK) {
                return Color.WHITE;
            } else if (getTodayDayBottom() == Color.WHITE) {
                return Color.BLACK;
            } else {
                return todayColor;
            }
        }

        /**
         * Uses the same swap rule as getPrimaryColor but applies it to the stored today bottom.
         * Only a stored CLOCK_BLACK or WHITE can change with the mode, so entries 1, 4 and 7 are
         * the ones in colorStyles whose result changes.
         */
        public int getTodayDayBottom() {
            if (todayDayBottom == CLOCK_BLACK && dark) {
                return Color.WHITE;
            } else if (todayDayBottom == Color.WHITE && !dark) {
                return CLOCK_BLACK;
            } else {
                return todayDayBottom;
            }
        }

        /**
         * Returns BLACK whatever the style or mode.
         */
        public int getAodTodayDay() {
            return Color.BLACK;
        }

        /**
         * Ignores the dark flag. A stored CLOCK_BLACK bottom is replaced by dayBottomColor, so
         * entry 1 returns its day-bottom color, and any other stored bottom is returned as is.
         */
        public int getAodTodayDayBottom() {
            if (todayDayBottom == CLOCK_BLACK) {
                return dayBottomColor;
            } else {
                return todayDayBottom;
            }
        }

        /**
         * Returns BLACK, fixed by the constructor, for every instance.
         */
        public int getDayColor() {
            return dayColor;
        }

        public int getDayBottomColor() {
            return dayBottomColor;
        }

        public int getLeftDoodleColor() {
            return leftDoodleColor;
        }

        public int getRightDoodleColor() {
            return rightDoodleColor;
        }

        public int getLanguage() {
            return language;
        }
    }

    /**
     * Holds four values with no setters, so an instance keeps the background, text, filament color
     * and language that its constructor received.
     */
    public static class TinyDoodleViewStyle {
        private int bgColor;
        private int textColor;
        private int filamentColor;
        private int language;

        public TinyDoodleViewStyle(int bgColor, int textColor, int filamentColor, int language) {
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.filamentColor = filamentColor;
            this.language = language;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getFilamentColor() {
            return filamentColor;
        }

        public int getLanguage() {
            return language;
        }
    }


    /**
     * Nine shared styles indexed by position. In each, dark is true where the primary is WHITE and
     * false where it is "#FF1E1E1E", which is CLOCK_BLACK, so every entry starts out rendering its
     * primary unchanged. Since the instances are static and mutable, setDark on an entry affects
     * every caller that reads it.
     */
    public static final DoodleClockViewColorStyle[] colorStyles = {
            new DoodleClockViewColorStyle(2, Color.WHITE, Color.parseColor("#FFF9D66D"), Color.parseColor("#FFFE8450"), Color.parseColor("#FFFE8450"), Color.parseColor("#FFF9D66D"), true),
            new DoodleClockViewColorStyle(2, Color.parseColor("#FF1E1E1E"), Color.parseColor("#FF1E1E1E"), Color.parseColor("#FFA9C242"), Color.parseColor("#FFA9C242"), Color.parseColor("#FFA9C242"), false),
            new DoodleClockViewColorStyle(2, Color.WHITE, Color.parseColor("#FFF9D66D"), Color.parseColor("#FF5392DD"), Color.parseColor("#FF5392DD"), Color.parseColor("#FFF4D771"), true),
            new DoodleClockViewColorStyle(2, Color.WHITE, Color.parseColor("#FF9E60B4"), Color.parseColor("#FF40BD72"), Color.parseColor("#FF40BD72"), Color.parseColor("#FF40BD72"), true),
            new DoodleClockViewColorStyle(2, Color.parseColor("#FF1E1E1E"), Color.parseColor("#FF1E1E1E"), Color.parseColor("#FFFA966A"), Color.parseColor("#FFFA966A"), Color.parseColor("#FFFA966A"), false),
            new DoodleClockViewColorStyle(1, Color.WHITE, Color.parseColor("#FFF26F96"), Color.parseColor("#FF3ED09C"), Color.parseColor("#FF3ED09C"), Color.parseColor("#FFF26F96"), true),
            new DoodleClockViewColorStyle(1, Color.WHITE, Color.parseColor("#FFA6BC40"), Color.parseColor("#FFFAC59B"), Color.parseColor("#FFFAC59B"), Color.parseColor("#FFA6BC40"), true),
            new DoodleClockViewColorStyle(1, Color.parseColor("#FF1E1E1E"), Color.parseColor("#FF1E1E1E"), Color.parseColor("#FF65ABEB"), Color.parseColor("#FF62B4FF"), Color.parseColor("#FF62B4FF"), false),
            new DoodleClockViewColorStyle(1, Color.WHITE, Color.parseColor("#FF19B97F"), Color.parseColor("#FFFE8450"), Color.parseColor("#FFFE8450"), Color.parseColor("#FF19B97F"), true),
    };

    /**
     * Nine entries, matching colorStyles in count and in the language value at each index. The
     * entries whose colorStyles counterpart is not dark (indices 1, 4 and 7) share the same
     * background and text colors.
     */
    public static final TinyDoodleViewStyle[] doodleViewColorStyles = {
        new TinyDoodleViewStyle(Color.parseColor("#FF1C1F27"), Color.parseColor("#FF413D3D"), Color.parseColor("#FFF9D66D"), 2),
        new TinyDoodleViewStyle(Color.parseColor("#FFD3D3D3"), Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFA9C242"), 2),
        new TinyDoodleViewStyle(Color.parseColor("#FF17191F"), Color.parseColor("#FF253140"), Color.parseColor("#FFF4D771"), 2),
        new TinyDoodleViewStyle(Color.parseColor("#FF111B13"), Color.parseColor("#FF263240"), Color.parseColor("#FF23663E"), 2),
        new TinyDoodleViewStyle(Color.parseColor("#FFD3D3D3"), Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFFA966A"), 2),
        new TinyDoodleViewStyle(Color.parseColor("#FF141011"), Color.parseColor("#FF321922"), Color.parseColor("#FFF26F96"), 1),
        new TinyDoodleViewStyle(Color.parseColor("#FF161B1F"), Color.parseColor("#FF28341D"), Color.parseColor("#FFFAC59B"), 1),
        new TinyDoodleViewStyle(Color.parseColor("#FFD3D3D3"), Color.parseColor("#FFBEBEBE"), Color.parseColor("#FF65ABEC"), 1),
        new TinyDoodleViewStyle(Color.parseColor("#FF1C1F27"), Color.parseColor("#FF1D3E32"), Color.parseColor("#FFFE8450"), 1),
    };

    /**
     * Twenty-four drawables indexed directly by hour, 0 to 23. An index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] mTimeHourResource = new int[]{
            R.drawable.tiny_doodle_hour_00,
            R.drawable.tiny_doodle_hour_01,
            R.drawable.tiny_doodle_hour_02,
            R.drawable.tiny_doodle_hour_03,
            R.drawable.tiny_doodle_hour_04,
            R.drawable.tiny_doodle_hour_05,
            R.drawable.tiny_doodle_hour_06,
            R.drawable.tiny_doodle_hour_07,
            R.drawable.tiny_doodle_hour_08,
            R.drawable.tiny_doodle_hour_09,
            R.drawable.tiny_doodle_hour_10,
            R.drawable.tiny_doodle_hour_11,
            R.drawable.tiny_doodle_hour_12,
            R.drawable.tiny_doodle_hour_13,
            R.drawable.tiny_doodle_hour_14,
            R.drawable.tiny_doodle_hour_15,
            R.drawable.tiny_doodle_hour_16,
            R.drawable.tiny_doodle_hour_17,
            R.drawable.tiny_doodle_hour_18,
            R.drawable.tiny_doodle_hour_19,
            R.drawable.tiny_doodle_hour_20,
            R.drawable.tiny_doodle_hour_21,
            R.drawable.tiny_doodle_hour_22,
            R.drawable.tiny_doodle_hour_23
    };


    /**
     * Parallel to mTimeHourResource, with the same 0 to 23 indexing, using the small variants.
     */
    public static final int[] mTimeHourResourceSmall = new int[]{
            R.drawable.tiny_doodle_hour_00_small,
            R.drawable.tiny_doodle_hour_01_small,
            R.drawable.tiny_doodle_hour_02_small,
            R.drawable.tiny_doodle_hour_03_small,
            R.drawable.tiny_doodle_hour_04_small,
            R.drawable.tiny_doodle_hour_05_small,
            R.drawable.tiny_doodle_hour_06_small,
            R.drawable.tiny_doodle_hour_07_small,
            R.drawable.tiny_doodle_hour_08_small,
            R.drawable.tiny_doodle_hour_09_small,
            R.drawable.tiny_doodle_hour_10_small,
            R.drawable.tiny_doodle_hour_11_small,
            R.drawable.tiny_doodle_hour_12_small,
            R.drawable.tiny_doodle_hour_13_small,
            R.drawable.tiny_doodle_hour_14_small,
            R.drawable.tiny_doodle_hour_15_small,
            R.drawable.tiny_doodle_hour_16_small,
            R.drawable.tiny_doodle_hour_17_small,
            R.drawable.tiny_doodle_hour_18_small,
            R.drawable.tiny_doodle_hour_19_small,
            R.drawable.tiny_doodle_hour_20_small,
            R.drawable.tiny_doodle_hour_21_small,
            R.drawable.tiny_doodle_hour_22_small,
            R.drawable.tiny_doodle_hour_23_small
    };

    /**
     * Sixty drawables indexed directly by minute, 0 to 59.
     */
    public static final int[] mTimeMinuteResource = new int[]{
            R.drawable.tiny_doodle_minute_00,
            R.drawable.tiny_doodle_minute_01,
            R.drawable.tiny_doodle_minute_02,
            R.drawable.tiny_doodle_minute_03,
            R.drawable.tiny_doodle_minute_04,
            R.drawable.tiny_doodle_minute_05,
            R.drawable.tiny_doodle_minute_06,
            R.drawable.tiny_doodle_minute_07,
            R.drawable.tiny_doodle_minute_08,
            R.drawable.tiny_doodle_minute_09,
            R.drawable.tiny_doodle_minute_10,
            R.drawable.tiny_doodle_minute_11,
            R.drawable.tiny_doodle_minute_12,
            R.drawable.tiny_doodle_minute_13,
            R.drawable.tiny_doodle_minute_14,
            R.drawable.tiny_doodle_minute_15,
            R.drawable.tiny_doodle_minute_16,
            R.drawable.tiny_doodle_minute_17,
            R.drawable.tiny_doodle_minute_18,
            R.drawable.tiny_doodle_minute_19,
            R.drawable.tiny_doodle_minute_20,
            R.drawable.tiny_doodle_minute_21,
            R.drawable.tiny_doodle_minute_22,
            R.drawable.tiny_doodle_minute_23,
            R.drawable.tiny_doodle_minute_24,
            R.drawable.tiny_doodle_minute_25,
            R.drawable.tiny_doodle_minute_26,
            R.drawable.tiny_doodle_minute_27,
            R.drawable.tiny_doodle_minute_28,
            R.drawable.tiny_doodle_minute_29,
            R.drawable.tiny_doodle_minute_30,
            R.drawable.tiny_doodle_minute_31,
            R.drawable.tiny_doodle_minute_32,
            R.drawable.tiny_doodle_minute_33,
            R.drawable.tiny_doodle_minute_34,
            R.drawable.tiny_doodle_minute_35,
            R.drawable.tiny_doodle_minute_36,
            R.drawable.tiny_doodle_minute_37,
            R.drawable.tiny_doodle_minute_38,
            R.drawable.tiny_doodle_minute_39,
            R.drawable.tiny_doodle_minute_40,
            R.drawable.tiny_doodle_minute_41,
            R.drawable.tiny_doodle_minute_42,
            R.drawable.tiny_doodle_minute_43,
            R.drawable.tiny_doodle_minute_44,
            R.drawable.tiny_doodle_minute_45,
            R.drawable.tiny_doodle_minute_46,
            R.drawable.tiny_doodle_minute_47,
            R.drawable.tiny_doodle_minute_48,
            R.drawable.tiny_doodle_minute_49,
            R.drawable.tiny_doodle_minute_50,
            R.drawable.tiny_doodle_minute_51,
            R.drawable.tiny_doodle_minute_52,
            R.drawable.tiny_doodle_minute_53,
            R.drawable.tiny_doodle_minute_54,
            R.drawable.tiny_doodle_minute_55,
            R.drawable.tiny_doodle_minute_56,
            R.drawable.tiny_doodle_minute_57,
            R.drawable.tiny_doodle_minute_58,
            R.drawable.tiny_doodle_minute_59
    };

    /**
     * Parallel to mTimeMinuteResource, with the same 0 to 59 indexing, using the small variants.
     */
    public static final int[] mTimeMinuteResourceSmall = new int[]{
            R.drawable.tiny_doodle_minute_00_small,
            R.drawable.tiny_doodle_minute_01_small,
            R.drawable.tiny_doodle_minute_02_small,
            R.drawable.tiny_doodle_minute_03_small,
            R.drawable.tiny_doodle_minute_04_small,
            R.drawable.tiny_doodle_minute_05_small,
            R.drawable.tiny_doodle_minute_06_small,
            R.drawable.tiny_doodle_minute_07_small,
            R.drawable.tiny_doodle_minute_08_small,
            R.drawable.tiny_doodle_minute_09_small,
            R.drawable.tiny_doodle_minute_10_small,
            R.drawable.tiny_doodle_minute_11_small,
            R.drawable.tiny_doodle_minute_12_small,
            R.drawable.tiny_doodle_minute_13_small,
            R.drawable.tiny_doodle_minute_14_small,
            R.drawable.tiny_doodle_minute_15_small,
            R.drawable.tiny_doodle_minute_16_small,
            R.drawable.tiny_doodle_minute_17_small,
            R.drawable.tiny_doodle_minute_18_small,
            R.drawable.tiny_doodle_minute_19_small,
            R.drawable.tiny_doodle_minute_20_small,
            R.drawable.tiny_doodle_minute_21_small,
            R.drawable.tiny_doodle_minute_22_small,
            R.drawable.tiny_doodle_minute_23_small,
            R.drawable.tiny_doodle_minute_24_small,
            R.drawable.tiny_doodle_minute_25_small,
            R.drawable.tiny_doodle_minute_26_small,
            R.drawable.tiny_doodle_minute_27_small,
            R.drawable.tiny_doodle_minute_28_small,
            R.drawable.tiny_doodle_minute_29_small,
            R.drawable.tiny_doodle_minute_30_small,
            R.drawable.tiny_doodle_minute_31_small,
            R.drawable.tiny_doodle_minute_32_small,
            R.drawable.tiny_doodle_minute_33_small,
            R.drawable.tiny_doodle_minute_34_small,
            R.drawable.tiny_doodle_minute_35_small,
            R.drawable.tiny_doodle_minute_36_small,
            R.drawable.tiny_doodle_minute_37_small,
            R.drawable.tiny_doodle_minute_38_small,
            R.drawable.tiny_doodle_minute_39_small,
            R.drawable.tiny_doodle_minute_40_small,
            R.drawable.tiny_doodle_minute_41_small,
            R.drawable.tiny_doodle_minute_42_small,
            R.drawable.tiny_doodle_minute_43_small,
            R.drawable.tiny_doodle_minute_44_small,
            R.drawable.tiny_doodle_minute_45_small,
            R.drawable.tiny_doodle_minute_46_small,
            R.drawable.tiny_doodle_minute_47_small,
            R.drawable.tiny_doodle_minute_48_small,
            R.drawable.tiny_doodle_minute_49_small,
            R.drawable.tiny_doodle_minute_50_small,
            R.drawable.tiny_doodle_minute_51_small,
            R.drawable.tiny_doodle_minute_52_small,
            R.drawable.tiny_doodle_minute_53_small,
            R.drawable.tiny_doodle_minute_54_small,
            R.drawable.tiny_doodle_minute_55_small,
            R.drawable.tiny_doodle_minute_56_small,
            R.drawable.tiny_doodle_minute_57_small,
            R.drawable.tiny_doodle_minute_58_small,
            R.drawable.tiny_doodle_minute_59_small
    };

    /**
     * Entry 0 is 0 rather than a drawable, so valid lookups use 1 to 7. Index 1 holds the week_7
     * drawable and indices 2 to 7 hold week_1 through week_6.
     */
    public static final int[] mWeekResource_ZH = new int[]{
            0,
            R.drawable.tiny_doodle_week_7_zh,
            R.drawable.tiny_doodle_week_1_zh,
            R.drawable.tiny_doodle_week_2_zh,
            R.drawable.tiny_doodle_week_3_zh,
            R.drawable.tiny_doodle_week_4_zh,
            R.drawable.tiny_doodle_week_5_zh,
            R.drawable.tiny_doodle_week_6_zh
    };

    /**
     * Same layout as mWeekResource_ZH: 0 at index 0, week_7 at index 1, then week_1 to week_6 at
     * indices 2 to 7.
     */
    public static final int[] mWeekResource_EN = new int[]{
            0,
            R.drawable.tiny_doodle_week_7_en,
            R.drawable.tiny_doodle_week_1_en,
            R.drawable.tiny_doodle_week_2_en,
            R.drawable.tiny_doodle_week_3_en,
            R.drawable.tiny_doodle_week_4_en,
            R.drawable.tiny_doodle_week_5_en,
            R.drawable.tiny_doodle_week_6_en
    };

    /**
     * Entry 0 is 0, so indices 1 to 12 map to month drawables. A zero-based month value must be
     * incremented by one before lookup, or it lands on the empty slot or on the previous month.
     */
    public static final int[] mMonthResource_ZH = new int[]{
            0,
            R.drawable.tiny_doodle_month_1_zh,
            R.drawable.tiny_doodle_month_2_zh,
            R.drawable.tiny_doodle_month_3_zh,
            R.drawable.tiny_doodle_month_4_zh,
            R.drawable.tiny_doodle_month_5_zh,
            R.drawable.tiny_doodle_month_6_zh,
            R.drawable.tiny_doodle_month_7_zh,
            R.drawable.tiny_doodle_month_8_zh,
            R.drawable.tiny_doodle_month_9_zh,
            R.drawable.tiny_doodle_month_10_zh,
            R.drawable.tiny_doodle_month_11_zh,
            R.drawable.tiny_doodle_month_12_zh
    };

    /**
     * Same 1 to 12 layout as mMonthResource_ZH, so the same offset rule applies.
     */
    public static final int[] mMonthResource_EN = new int[]{
            0,
            R.drawable.tiny_doodle_month_1_en,
            R.drawable.tiny_doodle_month_2_en,
            R.drawable.tiny_doodle_month_3_en,
            R.drawable.tiny_doodle_month_4_en,
            R.drawable.tiny_doodle_month_5_en,
            R.drawable.tiny_doodle_month_6_en,
            R.drawable.tiny_doodle_month_7_en,
            R.drawable.tiny_doodle_month_8_en,
            R.drawable.tiny_doodle_month_9_en,
            R.drawable.tiny_doodle_month_10_en,
            R.drawable.tiny_doodle_month_11_en,
            R.drawable.tiny_doodle_month_12_en
    };

    /**
     * Entry 0 is 0, so a day of month from 1 to 31 indexes its drawable directly. For example, day
     * 31 reads index 31, the last element.
     */
    public static final int[] mDayResource_ZH = new int[]{
            0,
            R.drawable.tiny_doodle_day_01_zh,
            R.drawable.tiny_doodle_day_02_zh,
            R.drawable.tiny_doodle_day_03_zh,
            R.drawable.tiny_doodle_day_04_zh,
            R.drawable.tiny_doodle_day_05_zh,
            R.drawable.tiny_doodle_day_06_zh,
            R.drawable.tiny_doodle_day_07_zh,
            R.drawable.tiny_doodle_day_08_zh,
            R.drawable.tiny_doodle_day_09_zh,
            R.drawable.tiny_doodle_day_10_zh,
            R.drawable.tiny_doodle_day_11_zh,
            R.drawable.tiny_doodle_day_12_zh,
            R.drawable.tiny_doodle_day_13_zh,
            R.drawable.tiny_doodle_day_14_zh,
            R.drawable.tiny_doodle_day_15_zh,
            R.drawable.tiny_doodle_day_16_zh,
            R.drawable.tiny_doodle_day_17_zh,
            R.drawable.tiny_doodle_day_18_zh,
            R.drawable.tiny_doodle_day_19_zh,
            R.drawable.tiny_doodle_day_20_zh,
            R.drawable.tiny_doodle_day_21_zh,
            R.drawable.tiny_doodle_day_22_zh,
            R.drawable.tiny_doodle_day_23_zh,
            R.drawable.tiny_doodle_day_24_zh,
            R.drawable.tiny_doodle_day_25_zh,
            R.drawable.tiny_doodle_day_26_zh,
            R.drawable.tiny_doodle_day_27_zh,
            R.drawable.tiny_doodle_day_28_zh,
            R.drawable.tiny_doodle_day_29_zh,
            R.drawable.tiny_doodle_day_30_zh,
            R.drawable.tiny_doodle_day_31_zh
    };

    // Day numbers use the same drawables in both languages.
    public static final int[] mDayResource_EN = new int[]{
            0,
            R.drawable.tiny_doodle_day_01_zh,
            R.drawable.tiny_doodle_day_02_zh,
            R.drawable.tiny_doodle_day_03_zh,
            R.drawable.tiny_doodle_day_04_zh,
            R.drawable.tiny_doodle_day_05_zh,
            R.drawable.tiny_doodle_day_06_zh,
            R.drawable.tiny_doodle_day_07_zh,
            R.drawable.tiny_doodle_day_08_zh,
            R.drawable.tiny_doodle_day_09_zh,
            R.drawable.tiny_doodle_day_10_zh,
            R.drawable.tiny_doodle_day_11_zh,
            R.drawable.tiny_doodle_day_12_zh,
            R.drawable.tiny_doodle_day_13_zh,
            R.drawable.tiny_doodle_day_14_zh,
            R.drawable.tiny_doodle_day_15_zh,
            R.drawable.tiny_doodle_day_16_zh,
            R.drawable.tiny_doodle_day_17_zh,
            R.drawable.tiny_doodle_day_18_zh,
            R.drawable.tiny_doodle_day_19_zh,
            R.drawable.tiny_doodle_day_20_zh,
            R.drawable.tiny_doodle_day_21_zh,
            R.drawable.tiny_doodle_day_22_zh,
            R.drawable.tiny_doodle_day_23_zh,
            R.drawable.tiny_doodle_day_24_zh,
            R.drawable.tiny_doodle_day_25_zh,
            R.drawable.tiny_doodle_day_26_zh,
            R.drawable.tiny_doodle_day_27_zh,
            R.drawable.tiny_doodle_day_28_zh,
            R.drawable.tiny_doodle_day_29_zh,
            R.drawable.tiny_doodle_day_30_zh,
            R.drawable.tiny_doodle_day_31_zh
    };

    /**
     * A single drawable used for every style, unlike the per-style left and right doodle colors in
     * colorStyles.
     */
    public static final int mAodLeftDoodleResource = R.drawable.tiny_doodle_aod_left;

    /**
     * Counterpart of mAodLeftDoodleResource for the right side, also shared by all styles.
     */
    public static final int mAodRightDoodleResource = R.drawable.tiny_doodle_aod_right;
}
