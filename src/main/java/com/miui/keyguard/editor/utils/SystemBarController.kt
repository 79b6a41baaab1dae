/*
 * Disables parts of the status bar through a lazily cached StatusBarManager and reads the
 * full-screen gesture setting. disable logs and swallows any exception, including a failed service
 * lookup.
 */
package com.miui.keyguard.editor.utils

import android.app.StatusBarManager
import android.content.Context
import android.provider.MiuiSettings
import android.util.Log

object SystemBarController {
    private var systemBarManager: StatusBarManager? = null

    @JvmStatic
    fun disable(context: Context, flags: Int) {
        try {
            val manager: StatusBarManager = getSystemBarManager(context)
            manager.disable(flags)
        } catch (e: Exception) {
            Log.e(
                "SystemBarController", "disable status bar error", e
            )
        }
    }

    @JvmStatic
    fun isFullScreenGestureEnabled(context: Context): Boolean {
        return MiuiSettings.Global.getBoolean(context.contentResolver, "force_fsg_nav_bar")
    }

    @Synchronized
    private fun getSystemBarManager(context: Context): StatusBarManager {
        // The manager comes from the application context of the first caller and is reused for
        // every later context.
        synchronized(
            SystemBarController::class.java
        ) {
            if (systemBarManager == null) {
                systemBarManager =
                    context.applicationContext.getSystemService(Context.STATUS_BAR_SERVICE) as StatusBarManager
            }
        }
        return systemBarManager!!
    }
}
