/*
 * Controls a gesture input monitor through commands, only in debuggable builds. "input start"
 * registers a monitor for the context's display and attaches an event receiver to its channel on
 * the main looper. "input stop" disposes both and clears the references. dump prints nothing.
 */
package com.miui.performance.monitor

import android.hardware.input.InputManager
import android.os.Looper
import android.view.InputChannel
import android.view.InputEventReceiver
import com.miui.performance.PerformanceTools
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.FileDescriptor
import java.io.PrintWriter

object InputMonitor : IMonitor {
    private var inputMonitor: android.view.InputMonitor? = null
    private var inputEventReceiver: InputEventReceiver? = null
    /**
     * Read from PerformanceTools.context on every access.
     */
    private val displayId: Int get() = PerformanceTools.context.displayId

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        val args = parseArgs(cmd)
        val cmd0 = args[0]
        if (cmd0 != "input") {
            return
        }
        when (args[1]) {
            "start" -> {
                start()
            }

            "stop" -> {
                stop()
            }
        }
    }

    private fun start() {
        inputMonitor = InputManager.getInstance().monitorGestureInput("InputMonitor", displayId)
        val channel = inputMonitor!!.inputChannel
        inputEventReceiver = GestureInputEventReceiver(channel, Looper.getMainLooper())
    }

    /**
     * Either reference may be null, as after stop without start, and then its dispose call is
     * skipped.
     */
    private fun stop() {
        inputMonitor?.dispose()
        inputMonitor = null
        inputEventReceiver?.dispose()
        inputEventReceiver = null
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        if (!Build.IS_DEBUGGABLE) {
            return
        }
    }

    /**
     * Declares no overrides, so events are handled by InputEventReceiver's own methods.
     */
    class GestureInputEventReceiver(channel: InputChannel, looper: Looper) : InputEventReceiver(channel, looper)
}
