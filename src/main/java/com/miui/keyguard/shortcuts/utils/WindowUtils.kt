/*
 * Reads the display corner radius from the insets of the maximum window metrics. The
 * "rounded_corner_radius_top" key selects the top-left corner, and any other string selects the
 * bottom-left corner. The result is 0 when no rounded corner is reported.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.Context
import android.view.RoundedCorner
import android.view.WindowInsets
import android.view.WindowManager

object WindowUtils {
    @JvmStatic
    fun getWindowManager(context: Context): WindowManager {
        return context.getSystemService(WindowManager::class.java)
    }

    fun getPhoneRadius(context: Context, radiusType: String): Float {
        val windowInsets = getWindowManager(context).maximumWindowMetrics.windowInsets
        return getPhoneRadius(windowInsets, radiusType)
    }

    private fun getPhoneRadius(windowInsets: WindowInsets, string: String): Float {
        // The match is exact, so any other key, a misspelled top key included, reads the
        // bottom-left radius.
        return if ("rounded_corner_radius_top" == string) windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT)?.radius?.toFloat() ?: 0f else windowInsets.getRoundedCorner(
            RoundedCorner.POSITION_BOTTOM_LEFT)?.radius?.toFloat() ?: 0f
    }

    fun getPhoneTopRadius(context: Context): Float {
        return getPhoneRadius(context, "rounded_corner_radius_top")
    }
}
