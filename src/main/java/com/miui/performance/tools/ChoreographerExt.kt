/*
 * Times each Choreographer frame on the main thread from the looper's dispatch log lines. When a
 * frame message starts, it records the start time, opens timing for slot 0 and posts callbacks of
 * types 1 to 4. Each of these callbacks closes the previous slot and opens its own. When the
 * message ends, it closes slot 4 and reports to the single listener.
 */
package com.miui.performance.tools

import android.hardware.display.DisplayManagerGlobal
import android.view.Choreographer
import android.view.Display

object ChoreographerExt : MainLooperPrinter.DispatchListener {

    private var startTimeNanos = 0L
    private var endTimeNanos = 0L
    /**
     * Each slot first holds a start nanoTime, then doQueueEnd overwrites it with the elapsed whole
     * milliseconds, so 2.5 ms becomes 2.
     */
    private val queueCost = LongArray(5)
    private var frameListener: FrameListener? = null
    private var frameTimeNanos = 0L

    fun addListener(listener: FrameListener) {
        // Only one listener is held; a second add is ignored until removeListener clears it.
        if (frameListener == null) {
            frameListener = listener
            MainLooperPrinter.addListener(this)
        }
    }

    fun removeListener() {
        if (frameListener != null) {
            frameListener = null
            MainLooperPrinter.removeListener(this)
        }
    }

    private fun postCallback() {
        val choreographer = Choreographer.getInstance()
        // frameTimeNanos keeps the latest value this callback received, and doFrameEnd reports
        // that value.
        choreographer.postFrameCallback { frameTimeNanos = it }

        // each callback closes the timing of the previous queue and opens its own
        choreographer.postCallback(1, Runnable { doQueueEnd(0); doQueueBegin(1) }, null)
        choreographer.postCallback(2, Runnable { doQueueEnd(1); doQueueBegin(2) }, null)
        choreographer.postCallback(3, Runnable { doQueueEnd(2); doQueueBegin(3) }, null)
        choreographer.postCallback(4, Runnable { doQueueEnd(3); doQueueBegin(4) }, null)
    }

    override fun dispatchStart(log: String) {
        if (isDoFrameMsg(log)) doFrameBegin()
    }

    override fun dispatchEnd(log: String) {
        if (isDoFrameMsg(log)) doFrameEnd()
    }

    private fun isDoFrameMsg(s: String): Boolean {
        return MessageTools.matchHandler(s, "android.view.Choreographer\$FrameHandler")
                && MessageTools.matchCallback(s, "android.view.Choreographer\$FrameDisplayEventReceiver")
    }

    private fun doFrameBegin() {
        startTimeNanos = System.nanoTime()
        doQueueBegin(0)
        postCallback()
    }

    private fun doFrameEnd() {
        endTimeNanos = System.nanoTime()
        doQueueEnd(4)
        frameListener?.doFrame(
            frameTimeNanos,
            startTimeNanos,
            endTimeNanos,
            queueCost.contentToString()
        )
    }

    internal fun doQueueBegin(type: Int) {
        queueCost[type] = System.nanoTime()
    }

    internal fun doQueueEnd(type: Int) {
        queueCost[type] = (System.nanoTime() - queueCost[type]) / 1000000
    }

    fun getRefreshRate(): Float {
        return DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY)
            .mode.refreshRate
    }

    fun getFrameIntervalNanos(): Long {
        // The division is done in Float; at 50 Hz the result is 20000000.
        return (1_000_000_000L / getRefreshRate()).toLong()
    }

    interface FrameListener {
        fun doFrame(frameTimeNanos: Long, startTimeNanos: Long, endTimeNanos: Long, queueCost: String)
    }
}
