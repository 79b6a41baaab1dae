/*
 * Finds the current Android user ID once through reflection on ActivityManager.getCurrentUser,
 * caches it, and on that first lookup tells InteractivePetsStyle to refresh its download
 * directory.
 */
package com.miui.clock.tiny.utils

import android.app.ActivityManager
import android.util.Log

import com.miui.clock.tiny.pets.interactive.InteractivePetsStyle

import java.lang.reflect.Method

object TinyClockUserIdUtils {

    /**
     * Null means no lookup has happened yet. After the first call this is never null again.
     */
    private var mUserId: Int? = null

    /**
     * Later calls return the cached value without calling refreshResourceByUserId. Any reflection
     * or cast failure caches and returns 0.
     */
    fun updateCurrentUserId(): Int? {
        if (mUserId != null) {
            return mUserId!!
        }
        return try {
            val method: Method = ActivityManager::class.java.getMethod("getCurrentUser")
            val invoke = method.invoke(null) as Int
            Log.d(
                "TinyClockUserIdUtils",
                "get current user id successful\uff0c before$mUserId, new: $invoke"
            )
            mUserId = invoke
            invoke
        } catch (e: Exception) {
            mUserId = 0
            Log.e("TinyClockUserIdUtils", "get current user id fail" + e.message)
            0
        } finally {
            // The finally block runs after both success and failure, so the resource refresh
            // follows the first lookup either way.
            refreshResourceByUserId()
        }
    }

    fun refreshResourceByUserId() {
        InteractivePetsStyle.InteractivePetsResourceUtil.updateDownDir()
    }
}
