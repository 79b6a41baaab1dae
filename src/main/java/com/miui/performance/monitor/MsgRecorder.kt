/*
 * Keeps a current MsgRecord plus starting timestamps from the elapsed-realtime, thread-CPU and
 * uptime clocks.
 */
package com.miui.performance.monitor

import android.os.SystemClock

object MsgRecorder{
    private var current = MsgRecord()
    private var dispatchStartMs = SystemClock.elapsedRealtime()
    private var dispatchEndMs = dispatchStartMs
    private var threadTimeMillis = SystemClock.currentThreadTimeMillis()
    private var dispatchUptimeMillis = SystemClock.uptimeMillis()
    private var checkBlockUptimeMillis = dispatchUptimeMillis
}
