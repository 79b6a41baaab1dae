/*
 * Reads and writes the system settings behind a dual clock: the auto_dual_clock switch and the
 * stored resident_timezone. isDualClockAvailable combines both with the device's current time
 * zone.
 */
package com.miui.keyguard.editor.utils

import android.content.ContentResolver
import android.content.Context
import android.provider.MiuiSettings
import android.text.TextUtils

import java.util.Calendar

object DualClockManager {

    private fun getStringFromSystem(contentResolver: ContentResolver, key: String): String? {
        return MiuiSettings.System.getString(contentResolver, key)
    }

    private fun getBooleanFromSystem(
        contentResolver: ContentResolver,
        key: String,
        defaultValue: Boolean
    ): Boolean {
        return MiuiSettings.System.getBoolean(contentResolver, key, defaultValue)
    }

    private fun setBooleanFromSystem(
        contentResolver: ContentResolver,
        key: String,
        value: Boolean
    ): Boolean {
        return MiuiSettings.System.putBoolean(contentResolver, key, value)
    }

    @JvmStatic
    fun getDualClockResidentTimeZone(context: Context): String? {
        return getStringFromSystem(context.contentResolver, "resident_timezone")
    }

    @JvmStatic
    fun isDualClockEnable(context: Context): Boolean {
        return getBooleanFromSystem(context.contentResolver, "auto_dual_clock", false)
    }

    /**
     * True only when the switch is on and both zone ids are non-empty and different. For example,
     * a resident zone equal to the local zone id returns false, as does a missing resident zone.
     */
    @JvmStatic
    fun isDualClockAvailable(context: Context): Boolean {
        if (!isDualClockEnable(context)) {
            return false
        }
        val localTimeZone = Calendar.getInstance().timeZone.id
        val residentTimeZone = getDualClockResidentTimeZone(context)
        return !(residentTimeZone.isNullOrEmpty()
            || localTimeZone.isNullOrEmpty()
            || TextUtils.equals(localTimeZone, residentTimeZone))
    }

    /**
     * Writes false to auto_dual_clock and returns whatever putBoolean reports.
     */
    @JvmStatic
    fun closeDualClock(context: Context): Boolean {
        return setBooleanFromSystem(context.contentResolver, "auto_dual_clock", false)
    }
}
