/*
 * Wraps calls to the IxviZo singleton, stamping scenario start and end with
 * SystemClock.elapsedRealtime, which counts from boot and ignores wall-clock changes.
 */
package com.miui.keyguard.editor.utils

import android.os.SystemClock

import com.ixvizo.IxviZo

object IxviZoUtils {
    val currentTime: Long
        get() = SystemClock.elapsedRealtime()

    /**
     * Unlike the start and end setters, the caller supplies the time.
     */
    fun notifyScenarioChanged(scenario: Long, time: Long) {
        IxviZo.getInstance()
            .notifyScenarioChanged(scenario, time, false, null)
    }

    fun setScenarioStateStart(scenario: Long) {
        IxviZo.getInstance()
            .setScenarioState(scenario, currentTime, true)
    }

    fun setScenarioStateEnd(scenario: Long) {
        IxviZo.getInstance()
            .setScenarioState(scenario, currentTime, false)
    }
}
