/*
 * Holds one dispatch summary and prints it as message count, end minus start, idle, cost, CPU time
 * and the last log line.
 */
package com.miui.performance.monitor

import android.os.SystemClock

class MsgRecord {
    private var startMs = SystemClock.elapsedRealtime()
    private var endMs = -1L
    private var msgCount = 0
    private var lastLog : String = ""
    private var costMs = 0L
    private var idleMs = 0L
    private var cpuMs = 0L

    override fun toString(): String {
        return "{$msgCount,${endMs-startMs},idle=$idleMs,cost=$costMs,cpu=$cpuMs,$lastLog}"
    }

    companion object
}
