/*
 * Reads and writes boolean flags in the package's default preferences file. The top-level
 * functions forward to the object. Writes use apply, so memory is updated at once and the disk
 * write happens in the background.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Flags of the editor kept in the package's default preferences file (the one PreferenceHelper
 * warms up).
 */
object SharedPreferencesUtil {
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        // apply gives no result, so a failed disk write is never reported to the caller.
        preferences(context).edit().putBoolean(key, value).apply()
    }
}

fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
    SharedPreferencesUtil.getBoolean(context, key, defaultValue)

/**
 * Returns Unit and forwards directly, so it has the same apply semantics as setBoolean.
 */
fun putBoolean(context: Context, key: String, value: Boolean) =
    SharedPreferencesUtil.setBoolean(context, key, value)
