/*
 * Holds the super wallpaper layout data that Gson maps from JSON: clock, dual clock and
 * notification positions, a change-with-time flag stored as an Int, and an AOD category. Every
 * field defaults to zero or an empty string.
 */
package com.miui.aod.category

import com.google.gson.annotations.SerializedName

/**
 * mDualClockPositionX is read from the key dual_clock_position_x_anchor_right.
 */
data class SuperWallpaperInfo(
        @SerializedName("clock_position_y")
        val mClockPositionY: Float = 0f,
        @SerializedName("clock_position_x")
        val mClockPositionX: Float = 0f,
        @SerializedName("dual_clock_position_y")
        val mDualClockPositionY: Float = 0f,
        @SerializedName("dual_clock_position_x_anchor_right")
        val mDualClockPositionX: Float = 0f,
        @SerializedName("notification_position_y")
        val mNotificationPositionY: Float = 0f,
        @SerializedName("support_change_with_time")
        val mSupportChangeWithTime: Int = 0,
        @SerializedName("aod_category")
        val mAodCategory: String = "")
