/*
 * Runs only the last action given within delayMillis, on the main thread, because each call
 * removes the pending runnable and restarts the delay.
 */
package com.miui.keyguard.editor.utils

import android.os.Handler
import android.os.Looper

class Debouncer(private val delayMillis: Long = 200L) {
    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    fun debounce(action: () -> Unit) {
        runnable?.let { handler.removeCallbacks(it) }
        runnable = Runnable { action() }
        handler.postDelayed(runnable!!, delayMillis)
    }
}
