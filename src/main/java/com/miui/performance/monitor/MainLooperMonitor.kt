/*
 * Controls diagnostics of the main thread's Looper through text commands. "mainlooper start"
 * installs a Looper observer that hands back a shared token only for messages dispatched on the
 * main looper, and "mainlooper stop" clears the observer. "mainlooper.messagelogging" passes a
 * boolean to MainLooperPrinter, and "mainlooper.tracetag" sets the main looper's trace tag. dump
 * prints the main looper's own state. No debuggable-build check is made.
 */
package com.miui.performance.monitor

import android.os.Looper
import android.os.Message
import android.util.Printer
import com.miui.performance.tools.MainLooperPrinter
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter

object MainLooperMonitor : IMonitor {
    private val TOKEN = Any()

    fun start() {
        val looper = Looper.getMainLooper()
        Looper.setObserver(object : Looper.Observer {
            // the observer is process-wide, so only messages of the main looper are tracked
            override fun messageDispatchStarting(): Any? {
                return if (Looper.myLooper() == looper) TOKEN else null
            }

            // These callbacks are empty, so the observer only tags main-looper messages with TOKEN
            // and records nothing.
            override fun messageDispatched(token: Any?, msg: Message) {
            }

            override fun dispatchingThrewException(token: Any?, msg: Message, exception: Exception) {
            }
        })
    }

    fun stop() {
        Looper.setObserver(null)
    }

    override fun onCommand(cmd: String) {
        val args = parseArgs(cmd)
        when (args[0]) {
            "mainlooper" -> {
                when (args[1]) {
                    "start" -> {
                        start()
                    }
                    "stop" -> {
                        stop()
                    }
                }
            }
            "mainlooper.messagelogging" -> {
                // toBoolean gives true only for "true" ignoring case, so any other text turns
                // logging off.
                setMessageLogging(args[1].toBoolean())
            }
            "mainlooper.tracetag" -> {
                // toLong throws NumberFormatException on non-numeric text.
                setTraceTag(args[1].toLong())
            }
        }
    }

    private fun setMessageLogging(state: Boolean) {
        MainLooperPrinter.printMessage(state)
    }

    private fun setTraceTag(traceTag: Long) {
        val looper = Looper.getMainLooper()
        looper.setTraceTag(traceTag)
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        pw.println("<<MainLooperMonitor>>")
        pw.println("----------------")
        val prefix = ""
        // Every line the looper emits goes to pw with an empty prefix.
        Looper.getMainLooper().dump(Printer { pw.println(it) }, prefix)
    }
}
