/*
 * Reads system properties as a string, int or boolean by forwarding each call unchanged to
 * MiuiSettingsUtils, passing the caller's default through.
 */
package com.miui.aod.util

import com.miui.aod.utils.MiuiSettingsUtils

object SystemPropertiesUtils {
    fun get(key: String, defaultValue: String): String {
        return MiuiSettingsUtils.getStringFromSystemProperties(key, defaultValue)
    }

    fun getInt(key: String, defaultInt: Int): Int {
        return MiuiSettingsUtils.getIntFromSystemProperties(key, defaultInt)
    }

    fun getBoolean(key: String, defaultBool: Boolean): Boolean {
        return MiuiSettingsUtils.getBooleanFromSystemProperties(key, defaultBool)
    }
}
