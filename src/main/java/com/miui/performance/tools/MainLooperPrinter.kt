/*
 * Installs itself as the main looper's message printer on first use. Every line is forwarded to
 * the printer that was set before, which is read reflectively from mLogging. A line starting with
 * '>' tells listeners a dispatch has started, and a line starting with '<' tells them it has
 * ended.
 */
package com.miui.performance.tools

import android.os.Looper
import android.util.Log
import android.util.Printer

object MainLooperPrinter : Printer {

    private var origin: Printer? = null
    private var debug = false

    init {
        Looper.getMainLooper().let {
            val loggingField = it.javaClass.getDeclaredField("mLogging")
            loggingField.isAccessible = true
            origin = loggingField.get(it) as? Printer
            it.setMessageLogging(this)
        }
    }

    fun printMessage(debug: Boolean) {
        this.debug = debug
    }

    private val listeners = mutableListOf<DispatchListener>()
    fun addListener(listener: DispatchListener) {
        // Calls from other threads are ignored, so the list is only changed on the main thread,
        // where println also runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: DispatchListener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listeners.remove(listener)
        }
    }

    private var dispatched = false
    override fun println(msg: String) {
        origin?.println(msg)
        if (debug) Log.d("MainLooperPrinter", msg)
        if (listeners.isNotEmpty()) {
            val start = msg.first() == '>'
            val end = msg.first() == '<'
            // An end is passed on only after a start has been seen, so a '<' line with no matching
            // '>' is dropped.
            if (start || (dispatched && end)) {
                dispatched = start
                listeners.forEach {
                    if (start) {
                        it.dispatchStart(msg)
                    } else {
                        it.dispatchEnd(msg)
                    }
                }
            }
        }
    }

    interface DispatchListener {
        fun dispatchStart(log: String)
        fun dispatchEnd(log: String)
    }
}
