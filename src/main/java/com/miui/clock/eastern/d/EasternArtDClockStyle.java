/*
 * Static lookup tables that map time fields to drawable resource ids for the D clocks. The views
 * index them directly with hour, minute and weekday values and tint the result. Each table's order
 * and length therefore form the contract: the position for a value must hold the image for that
 * value, and an index past the end throws ArrayIndexOutOfBoundsException.
 */
package com.miui.clock.eastern.d;

import com.miui.clock.R;

public class EasternArtDClockStyle {

    /**
     * 24 entries, index 0 to 23, one per hour of a 24-hour day. EasternArtDAodClock and
     * EasternArtDHourClock index it with the result of getHourInt; for example, 15 selects
     * graffiti_hour_15.
     */
    public static final int[] mTimeHourResource = {
            R.drawable.graffiti_hour_00, R.drawable.graffiti_hour_01, R.drawable.graffiti_hour_02,
            R.drawable.graffiti_hour_03, R.drawable.graffiti_hour_04, R.drawable.graffiti_hour_05,
            R.drawable.graffiti_hour_06, R.drawable.graffiti_hour_07, R.drawable.graffiti_hour_08,
            R.drawable.graffiti_hour_09, R.drawable.graffiti_hour_10, R.drawable.graffiti_hour_11,
            R.drawable.graffiti_hour_12, R.drawable.graffiti_hour_13, R.drawable.graffiti_hour_14,
            R.drawable.graffiti_hour_15, R.drawable.graffiti_hour_16, R.drawable.graffiti_hour_17,
            R.drawable.graffiti_hour_18, R.drawable.graffiti_hour_19, R.drawable.graffiti_hour_20,
            R.drawable.graffiti_hour_21, R.drawable.graffiti_hour_22, R.drawable.graffiti_hour_23
    };

    /**
     * 60 entries, index 0 to 59. The minute field indexes it directly, so 5 selects
     * graffiti_minute_05 and 59 selects the last entry.
     */
    public static final int[] mTimeMinuteResource = {
            R.drawable.graffiti_minute_00, R.drawable.graffiti_minute_01, R.drawable.graffiti_minute_02,
            R.drawable.graffiti_minute_03, R.drawable.graffiti_minute_04, R.drawable.graffiti_minute_05,
            R.drawable.graffiti_minute_06, R.drawable.graffiti_minute_07, R.drawable.graffiti_minute_08,
            R.drawable.graffiti_minute_09, R.drawable.graffiti_minute_10, R.drawable.graffiti_minute_11,
            R.drawable.graffiti_minute_12, R.drawable.graffiti_minute_13, R.drawable.graffiti_minute_14,
            R.drawable.graffiti_minute_15, R.drawable.graffiti_minute_16, R.drawable.graffiti_minute_17,
            R.drawable.graffiti_minute_18, R.drawable.graffiti_minute_19, R.drawable.graffiti_minute_20,
            R.drawable.graffiti_minute_21, R.drawable.graffiti_minute_22, R.drawable.graffiti_minute_23,
            R.drawable.graffiti_minute_24, R.drawable.graffiti_minute_25, R.drawable.graffiti_minute_26,
            R.drawable.graffiti_minute_27, R.drawable.graffiti_minute_28, R.drawable.graffiti_minute_29,
            R.drawable.graffiti_minute_30, R.drawable.graffiti_minute_31, R.drawable.graffiti_minute_32,
            R.drawable.graffiti_minute_33, R.drawable.graffiti_minute_34, R.drawable.graffiti_minute_35,
            R.drawable.graffiti_minute_36, R.drawable.graffiti_minute_37, R.drawable.graffiti_minute_38,
            R.drawable.graffiti_minute_39, R.drawable.graffiti_minute_40, R.drawable.graffiti_minute_41,
            R.drawable.graffiti_minute_42, R.drawable.graffiti_minute_43, R.drawable.graffiti_minute_44,
            R.drawable.graffiti_minute_45, R.drawable.graffiti_minute_46, R.drawable.graffiti_minute_47,
            R.drawable.graffiti_minute_48, R.drawable.graffiti_minute_49, R.drawable.graffiti_minute_50,
            R.drawable.graffiti_minute_51, R.drawable.graffiti_minute_52, R.drawable.graffiti_minute_53,
            R.drawable.graffiti_minute_54, R.drawable.graffiti_minute_55, R.drawable.graffiti_minute_56,
            R.drawable.graffiti_minute_57, R.drawable.graffiti_minute_58, R.drawable.graffiti_minute_59
    };

    /**
     * Eight slots for weekday values 1 to 7, where slot 0 is a 0 placeholder with no drawable.
     * Slot 1 holds week_7 and slots 2 to 7 hold week_1 to week_6, so a value of 1 shows the week_7
     * image and a value of 2 shows the week_1 image.
     */
    public static final int[] mWeekResource_ZH = {
            0,
            R.drawable.graffiti_week_7_zh, R.drawable.graffiti_week_1_zh, R.drawable.graffiti_week_2_zh,
            R.drawable.graffiti_week_3_zh, R.drawable.graffiti_week_4_zh, R.drawable.graffiti_week_5_zh,
            R.drawable.graffiti_week_6_zh
    };

}
