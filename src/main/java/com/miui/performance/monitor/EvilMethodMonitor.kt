/*
 * Collects slow-method reports from MethodTracer on debug builds and writes them out largest
 * duration first. start() registers one listener with MethodTracer the first time it runs, and
 * that listener stores each non-empty report in traces while enabled is true. stop() only clears
 * enabled, so the listener stays registered and a later start() resumes recording into the same
 * map. It then writes every stored trace to evil-method.txt, while dump() prints only the ten
 * longest.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.tracer.MethodTracer
import com.miui.performance.util.parseArgs
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import miui.os.Build

object EvilMethodMonitor : IMonitor {

    private var listener: MethodTracer.EvilMethodListener? = null

    private var enabled = false

    /**
     * The key joins start time, duration and trace, so repeated reports of the same call stack are
     * kept as separate entries, and the value is the duration used for sorting.
     */
    private val traces = ConcurrentHashMap<String, Long>()

    internal val logDir
        get() = PerformanceTools.logDir


    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) return
        with(cmd.parseArgs()) {
            when (get(0)) {
                "method" -> when (get(1)) {
                    "start" -> start()
                    "restart" -> restart()
                    "stop" -> stop()
                }
            }
        }
    }

    private fun start() {
        if (enabled) return
        enabled = true
        // The listener is created and passed to MethodTracer only once, and later starts just set
        // enabled again.
        if (listener == null) {
            listener = object : MethodTracer.EvilMethodListener {
                override fun report(startTime: Long, duration: Long, trace: IntArray) {
                    if (enabled && trace.isNotEmpty()) {
                        val traceStr = trace.contentToString()
                        val key = "<$startTime:$duration>\n${traceStr}"
                        traces[key] = duration
                    }
                }

            }
            MethodTracer.start(listener)
        }

    }

    private fun restart() {
        traces.clear()
        start()
    }

    private fun stop() {
        enabled = false
        PerformanceTools.doInBackground {
            try {
                val w = BufferedWriter(FileWriter(File(logDir, "evil-method.txt"), false))
                // Only the keys are written here, and each key already contains its start time and
                // duration.
                traces.entries.sortedByDescending { it.value }.forEach {
                    w.write(it.key)
                    w.newLine()
                }
                w.close()
            } catch (e: IOException) {
                Log.e("EvilMethodMonitor", "stop", e)
            }

        }
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        if (!Build.IS_DEBUGGABLE || traces.isEmpty()) return
        pw.println("<<EvilMethodMonitor: >>")
        pw.println("----------------")
        with(pw) {
            // Entries appear longest duration first, and at most ten of them are printed, each key
            // followed by a blank line.
            traces.entries.sortedByDescending { it.value }.take(10).forEach {
                println("{${it.value}ms}")
                println(it.key)
                println()
            }
            println("")
        }
    }


}
