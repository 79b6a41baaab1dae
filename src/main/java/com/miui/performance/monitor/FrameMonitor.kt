/*
 * Counts dropped frames while a recording window is open, and only in debuggable builds. "frame
 * start" registers a ChoreographerExt listener that counts every frame. When a frame runs longer
 * than one frame interval, the listener buckets the number of whole intervals and logs a line.
 * "frame stop" removes the listener and writes the log and the histogram to frame.txt on a
 * background task. "frame restart" zeroes the counters and starts again, and dump prints the
 * running totals.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.tools.ChoreographerExt
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.PrintWriter
import java.sql.Timestamp

object FrameMonitor : IMonitor {

    // index 0 holds the total dropped frames, 1..9 the count per size, 10 for ten or more
    private val dropFrames = IntArray(11)
    /**
     * Holds one "timestamp, frames, cost" line per slow frame; only restart clears it, so stop
     * followed by start keeps appending to it.
     */
    private val dropLogs = ArrayList<String>()
    /**
     * Counts every frame seen by the listener, slow or not.
     */
    private var totalFrame = 0
    /**
     * Stays 0 until the first start, which makes dump print nothing.
     */
    private var startTimeMillis = 0L
    private var stopTimeMillis = 0L
    private val logDir: File get() = PerformanceTools.logDir

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        val args = parseArgs(cmd)
        val cmd0 = args[0]
        // Only a first word of "frame" is handled; a second word other than start, stop or restart
        // does nothing.
        if (cmd0 != "frame") {
            return
        }
        when (args[1]) {
            "start" -> {
                start()
            }

            "stop" -> {
                stop()
            }

            "restart" -> {
                restart()
            }
        }
    }

    private fun start() {
        startTimeMillis = System.currentTimeMillis()
        // The interval is read once here, so the listener keeps using it for the whole window.
        val intervalNanos = ChoreographerExt.frameIntervalNanos
        ChoreographerExt.addListener(object : ChoreographerExt.FrameListener {
            override fun doFrame(startNanos: Long, deadlineNanos: Long, endNanos: Long, cost: String) {
                totalFrame++
                val duration = endNanos - startNanos
                if (duration > intervalNanos) {
                    // Integer division: with a 16,666,666 ns interval, a 40,000,000 ns frame gives
                    // 2, which adds 2 to dropFrames[0] and 1 to dropFrames[2].
                    val frames = (duration / intervalNanos).toInt()
                    dropFrames[0] += frames
                    if (frames < 10) {
                        dropFrames[frames]++
                    } else {
                        dropFrames[10]++
                    }
                    dropLogs += "${Timestamp(System.currentTimeMillis())}, $frames, $cost"
                }
            }
        })
    }

    /**
     * Zeroes every bucket, including the total, and then records a new window with a fresh start
     * time.
     */
    private fun restart() {
        totalFrame = 0
        for (i in dropFrames.indices) {
            dropFrames[i] = 0
        }
        dropLogs.clear()
        start()
    }

    private fun stop() {
        stopTimeMillis = System.currentTimeMillis()
        ChoreographerExt.removeListener()
        // With no slow frames, no file is written and any earlier frame.txt is left as it was.
        if (dropLogs.isEmpty()) {
            return
        }
        // The file I/O runs as a background task, and a failure is only logged.
        PerformanceTools.doInBackground {
            try {
                val file = File(logDir, "frame.txt")
                // Passing false truncates the file, so each stop replaces the previous report.
                val writer = BufferedWriter(FileWriter(file, false))
                writer.write("[${Timestamp(startTimeMillis)} - ${Timestamp(stopTimeMillis)}]")
                writer.newLine()
                writer.newLine()
                dropLogs.forEach { line ->
                    writer.write(line)
                    writer.newLine()
                }
                writer.newLine()
                writer.write("RefreshRate: ${ChoreographerExt.refreshRate}Hz")
                writer.newLine()
                writer.write("Total drop frames: ${dropFrames[0]}")
                writer.newLine()
                for (i in 1..9) {
                    writer.write("Drop $i frames: ${dropFrames[i]} times")
                    writer.newLine()
                }
                writer.write("Drop >= 10 frames: ${dropFrames[10]} times")
                writer.newLine()
                writer.close()
            } catch (e: Exception) {
                Log.e("FrameMonitor", "save2Local", e)
            }
        }
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        // Prints nothing until the first start.
        if (!Build.IS_DEBUGGABLE || startTimeMillis == 0L) {
            return
        }
        // Counts whole seconds since the last start, even after stop, because stopTimeMillis is
        // not used here.
        val dt = (System.currentTimeMillis() - startTimeMillis) / 1000
        pw.println("<<FrameMonitor: ${ChoreographerExt.refreshRate}Hz>>")
        pw.println("----------------")
        pw.println("In the past $dt seconds, total $totalFrame drop ${dropFrames[0]} frames.")
        pw.println("")
        for (i in 1..9) {
            pw.println("Drop $i frames: ${dropFrames[i]} times")
        }
        pw.println("Drop >= 10 frames: ${dropFrames[10]} times")
        pw.println("")
    }
}
