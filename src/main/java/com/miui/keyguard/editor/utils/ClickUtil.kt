/*
 * Debounces taps by time and holds shared atomic state for button handling.
 */
package com.miui.keyguard.editor.utils

import android.os.SystemClock
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object ClickUtil {
    val BUTTON_FREE = 0
    private var lastClickTime = 0L

    val editButtonLock = AtomicInteger(BUTTON_FREE)
    val isClickProcessing = AtomicBoolean(false)

    /**
     * A rejected tap keeps the old timestamp: after a tap accepted at 1000 ms, a tap at 1300 is
     * rejected and one at 1600 is accepted.
     */
    fun isFastDoubleClick(): Boolean {
        val time = SystemClock.uptimeMillis()
        return if (time - lastClickTime < 500) {
            Log.d("ClickUtil", "isFastDoubleClick true, lastClickTime=$lastClickTime")
            true
        } else {
            lastClickTime = time
            false
        }
    }
}
