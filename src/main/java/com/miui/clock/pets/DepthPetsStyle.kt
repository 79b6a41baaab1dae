/*
 * Holds four fixed tables of drawable resource IDs for the depth pets clock digits, split into
 * left and right glyphs for the hour and the minute. Each table is an ordered list whose position
 * n holds the drawable with suffix _n, so a caller picks a glyph by indexing with a number.
 */
package com.miui.clock.pets

import com.miui.clock.R

object DepthPetsStyle {

    /**
     * Three entries, so a valid index is 0 to 2; anything larger throws
     * ArrayIndexOutOfBoundsException.
     */
    val mTimeHourLeftResource = intArrayOf(
        R.drawable.miui_depth_pets_hour_left_0,
        R.drawable.miui_depth_pets_hour_left_1,
        R.drawable.miui_depth_pets_hour_left_2,
    )

    /**
     * Ten entries, indexes 0 to 9.
     */
    val mTimeHourRightResource = intArrayOf(
        R.drawable.miui_depth_pets_hour_right_0,
        R.drawable.miui_depth_pets_hour_right_1,
        R.drawable.miui_depth_pets_hour_right_2,
        R.drawable.miui_depth_pets_hour_right_3,
        R.drawable.miui_depth_pets_hour_right_4,
        R.drawable.miui_depth_pets_hour_right_5,
        R.drawable.miui_depth_pets_hour_right_6,
        R.drawable.miui_depth_pets_hour_right_7,
        R.drawable.miui_depth_pets_hour_right_8,
        R.drawable.miui_depth_pets_hour_right_9,
    )

    /**
     * Six entries, indexes 0 to 5.
     */
    val mTimeMinuteLeftResource = intArrayOf(
        R.drawable.miui_depth_pets_minute_left_0,
        R.drawable.miui_depth_pets_minute_left_1,
        R.drawable.miui_depth_pets_minute_left_2,
        R.drawable.miui_depth_pets_minute_left_3,
        R.drawable.miui_depth_pets_minute_left_4,
        R.drawable.miui_depth_pets_minute_left_5,
    )

    /**
     * Ten entries, indexes 0 to 9.
     */
    val mTimeMinuteRightResource = intArrayOf(
        R.drawable.miui_depth_pets_minute_right_0,
        R.drawable.miui_depth_pets_minute_right_1,
        R.drawable.miui_depth_pets_minute_right_2,
        R.drawable.miui_depth_pets_minute_right_3,
        R.drawable.miui_depth_pets_minute_right_4,
        R.drawable.miui_depth_pets_minute_right_5,
        R.drawable.miui_depth_pets_minute_right_6,
        R.drawable.miui_depth_pets_minute_right_7,
        R.drawable.miui_depth_pets_minute_right_8,
        R.drawable.miui_depth_pets_minute_right_9,
    )
}
