/*
 * On debuggable builds, starts a background-priority handler thread. It can capture the main
 * looper thread's current stack, through recordSlowTrace or the slowTraceDetector runnable that
 * wraps it, and append it to slow-trace.txt in PerformanceTools.logDir on a background task.
 */
package com.miui.performance.monitor

import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.Log

import com.miui.performance.PerformanceTools

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

import miui.os.Build

object SlowTraceRecorder {
    private val enable = Build.IS_DEBUGGABLE

    private var watchDogThread: HandlerThread? = null

    init {
        // The thread is created and started only when enable is true, so watchDogThread stays null
        // otherwise.
        if (enable) {
            watchDogThread = HandlerThread("mainlooper.watchdog", Process.THREAD_PRIORITY_BACKGROUND).apply {
                start()
            }
        }
    }

    private var traceUptimeMs = SystemClock.uptimeMillis()

    private val slowTraceDetector = Runnable {
        recordSlowTrace()
    }

    private val logDir: File
        get() = PerformanceTools.logDir

    private fun recordSlowTrace() {
        val thread = Looper.getMainLooper().thread
        // The stack is read at call time, before the hand-off, so the file records the moment of
        // the call and not the moment of the write.
        val stackTrace = thread.stackTrace
        if (stackTrace.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    // Append mode keeps earlier traces, and each trace is framed by blank lines.
                    // I/O failures are logged and the trace is dropped.
                    val writer = BufferedWriter(FileWriter(File(logDir, "slow-trace.txt"), true))
                    writer.newLine()
                    stackTrace.forEach {
                        writer.write(it.toString())
                        writer.newLine()
                    }
                    writer.newLine()
                    writer.close()
                } catch (e: Exception) {
                    Log.e("MainLooperMonitor", "recordSlowTrace", e)
                }
            }
        }
    }


}
