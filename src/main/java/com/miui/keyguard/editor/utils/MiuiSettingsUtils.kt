/*
 * Reads always-on display settings from Settings.Secure, treating a missing key as off.
 */
package com.miui.keyguard.editor.utils

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import android.util.Log

object MiuiSettingsUtils {

    private const val TAG: String = "Keyguard-Editor-MiuiSettingsUtils"
    /**
     * Returns true only when both doze_always_on and full_screen_aod_on equal 1; any other value,
     * including the default 0, gives false.
     */
    fun fullAodEnable(context: Context): Boolean {
        val aodEnable: Boolean = aodEnable(context)
        val fullAODEnable =
            Secure.getInt(context.contentResolver, "full_screen_aod_on", 0) == 1

        Log.i(TAG, "fullAodEnable=" + (aodEnable && fullAODEnable))
        return aodEnable && fullAODEnable
    }


    private fun aodEnable(context: Context): Boolean {
        val AOD_MODE = Secure.getInt(context.contentResolver, "doze_always_on", 0);
        Log.i(TAG, "AOD_MODE " + AOD_MODE)
        return AOD_MODE == 1
    }

    /**
     * Thin wrapper over Settings.Secure.getInt, which returns defaultValue when the key is absent.
     */
    object Secure {
        fun getInt(resolver: ContentResolver, name: String, defaultValue: Int): Int {
            return Settings.Secure.getInt(resolver, name, defaultValue)
        }
    }
}
