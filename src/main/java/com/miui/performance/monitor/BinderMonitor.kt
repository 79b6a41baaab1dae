/*
 * Lets debug builds switch binder call tracking on and off by text command, write what has been
 * collected to log files, and print binder statistics in dumps. onCommand parses the command and
 * routes "binder start|stop|restart" to start, stop and restart, which install or remove the
 * process-wide binder hooks. Three shared concurrent maps hold the collected data: stop writes
 * each non-empty map to its own file on a background task, and dump prints the leading entries.
 * The enableTrace flag, set by its own command, decides how binderTraces values are written and
 * printed.
 */
package com.miui.performance.monitor

import android.annotation.SuppressLint
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.android.internal.os.BinderInternal
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("BlockedPrivateApi")
object BinderMonitor : IMonitor {

    /**
     * Selects the binderTraces value format: in trace mode each list holds indices and its size is
     * the count, otherwise the count sits in element 0.
     */
    private var enableTrace = false

    /**
     * Values are printed with an "ms" suffix in dump, and both writers sort by them descending.
     */
    private val binderCalls = ConcurrentHashMap<String, Long>()
    private val binderTraces = ConcurrentHashMap<String, MutableList<Int>>()
    private val localBinderCalls = ConcurrentHashMap<String, Long>()

    private fun getLogDir(): File {
        return PerformanceTools.getLogDir()
    }

    override fun onCommand(cmd: String) {
        // Commands are ignored on non-debuggable builds, so nothing is hooked or collected there.
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        val args = parseArgs(cmd)
        // An empty argument list, or a missing second argument for either command, throws an index
        // exception here.
        when (args[0]) {
            "binder.enabletrace" -> {
                val enableTrace = args[1].equals("true", ignoreCase = true)
                // The maps are cleared only when the mode really changes, because entries recorded
                // in one value format would be misread in the other.
                if (this.enableTrace != enableTrace) {
                    this.enableTrace = enableTrace
                    binderCalls.clear()
                    binderTraces.clear()
                }
            }
            "binder" -> {
                when (args[1]) {
                    "start" -> start()
                    "stop" -> stop()
                    "restart" -> restart()
                }
            }
        }
    }

    private fun start() {
        // Hooks outgoing transactions made through proxies in this process; passing a new listener
        // replaces any earlier one.
        Binder.setProxyTransactListener(
            @SuppressLint("BlockedPrivateApi")
            object : Binder.ProxyTransactListener {

                private val index = AtomicInteger(10000000)

                override fun onTransactStarted(binder: IBinder, transactionCode: Int): Any? {
                    return null
                }

                override fun onTransactEnded(session: Any?) {
                }
            })
        // Hooks incoming calls handled by local Binder objects, the counterpart of the proxy
        // listener above.
        Binder.setObserver(
            @SuppressLint("BlockedPrivateApi")
            object : BinderInternal.Observer {

                private val index = AtomicInteger(10000000)

                override fun callStarted(binder: Binder, code: Int, workSourceUid: Int): BinderInternal.CallSession? {
                    return null
                }

                override fun callEnded(
                    s: BinderInternal.CallSession?,
                    parcelRequestSize: Int,
                    parcelReplySize: Int,
                    workSourceUid: Int
                ) {
                }

                override fun callThrewException(s: BinderInternal.CallSession?, exception: Exception?) {
                }
            })
    }

    /**
     * Unlike the enabletrace command, this clears localBinderCalls as well; enableTrace keeps its
     * value.
     */
    private fun restart() {
        binderCalls.clear()
        binderTraces.clear()
        localBinderCalls.clear()
        start()
    }

    private fun stop() {
        // Both hooks are detached before the maps are written out.
        Binder.setProxyTransactListener(null)
        Binder.setObserver(null)

        // record binder calls to file for debug
        if (binderCalls.isNotEmpty()) {
            // Each map gets its own background task and file, and each file is opened without
            // append, so every stop overwrites the output of the previous one.
            PerformanceTools.doInBackground {
                try {
                    val file = File(getLogDir(), "binder-calls.txt")
                    val bw = BufferedWriter(FileWriter(file, false))
                    binderCalls.entries
                        .sortedByDescending { it.value }
                        .forEach { entry ->
                            bw.write(entry.key + "," + entry.value)
                            bw.newLine()
                        }
                    bw.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "binderCalls", e)
                }
            }
        }
        if (binderTraces.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    val file = File(getLogDir(), "binder-traces.txt")
                    val bw = BufferedWriter(FileWriter(file, false))
                    // In trace mode each entry becomes two lines, for example "3 times [10000001,
                    // 10000005, 10000009]" followed by the key, with the longest list first.
                    if (enableTrace) {
                        binderTraces.entries
                            .sortedByDescending { it.value.size }
                            .forEach { entry: MutableMap.MutableEntry<String, MutableList<Int>> ->
                                bw.write(entry.value.size.toString() + " times " + entry.value)
                                bw.newLine()
                                bw.write(entry.key)
                                bw.newLine()
                            }
                    } else {
                        // Outside trace mode each list is read only at index 0, so an empty list
                        // here throws and the error is logged below.
                        binderTraces.entries
                            .sortedByDescending { it.value[0] }
                            .forEach { entry: MutableMap.MutableEntry<String, MutableList<Int>> ->
                                bw.write(entry.key + ": " + entry.value[0] + " times")
                                bw.newLine()
                            }
                    }
                    bw.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "binderTraces", e)
                }
            }
        }
        if (localBinderCalls.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    val file = File(getLogDir(), "local-binder-calls.txt")
                    val bw = BufferedWriter(FileWriter(file, false))
                    localBinderCalls.entries
                        .sortedByDescending { it.value }
                        .forEach { entry: MutableMap.MutableEntry<String, Long> ->
                            bw.write(entry.key + "," + entry.value)
                            bw.newLine()
                        }
                    bw.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "localBinderCalls", e)
                }
            }
        }
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<String?>?) {
        pw.println("<<BinderMonitor>>")
        pw.println("----------------")
        // The first line gives the total count; the block below splits that total by concrete
        // class name.
        pw.println("Binders: ${VMDebug.countInstancesOfClass(Binder::class.java)}")

        // A one-element array whose only class is Binder, so instanceCounts[0] holds the Binder
        // instances.
        val classesToCount: Array<Class<*>?> = arrayOfNulls(1)
        for (i in classesToCount.indices) {
            classesToCount[i] = Binder::class.java
        }
        val instanceCounts = VMDebug.getInstancesOfClasses(classesToCount, true)
        if (instanceCounts.isNotEmpty()) {
            val counter = mutableMapOf<String, Int>()
            val instances = instanceCounts[0]
            for (up in instances) {
                // The check also drops any null slots returned for the class.
                if (up is Binder) {
                    val key = up.javaClass.name
                    counter[key] = counter.getOrDefault(key, 0) + 1
                }
            }
            counter.entries
                .sortedByDescending { it.value }
                .forEach {
                    pw.println("${it.key}: ${it.value}")
                }

        }
        pw.println()
        // The section depends on binderTraces being non-empty, even though its first list comes
        // from binderCalls and shows the ten slowest calls.
        if (Build.IS_DEBUGGABLE && binderTraces.isNotEmpty()) {
            binderCalls.entries
                .sortedByDescending { it.value }
                .stream()
                .limit(10)
                .forEach { entry ->
                    pw.println(entry.key + ", " + entry.value + " ms")
                    if (enableTrace) {
                        // Keys are expected to start with eight digits. For example, a key
                        // beginning "10000042" yields 10000042, and every trace whose index list
                        // contains it is printed. A shorter or non-numeric prefix throws here.
                        val index = entry.key.substring(0, 8).toInt()
                        binderTraces.entries
                            .forEach { trace ->
                                if (trace.value.contains(index)) {
                                    pw.println(trace.key)
                                }
                            }
                    }
                }
            // Without trace mode, the ten most frequent traces are listed by the count in element
            // 0.
            if (!enableTrace) {
                pw.println("")
                binderTraces.entries
                    .sortedByDescending { it.value[0] }
                    .stream()
                    .limit(10)
                    .forEach { entry ->
                        pw.println(entry.key + ": " + entry.value[0] + " times")
                    }
            }
            pw.println("")
        }
    }

    /**
     * Per-transaction holder with a pool lock object and fields for the thread name and interface
     * descriptor. None of these are read in this object.
     */
    @SuppressLint("BlockedPrivateApi")
    class TransactionSession() {

        companion object {
            private val sPoolSync: Any = Any()
        }

        private var threadName: String = ""
        private var interfaceDescriptor: String? = ""
    }

    /**
     * Extends BinderInternal.CallSession, so instances have the session type used by the observer
     * callbacks; it adds a pool lock and an interface descriptor field.
     */
    @SuppressLint("BlockedPrivateApi")
    class CallSession() : BinderInternal.CallSession() {

        companion object {
            private val sPoolSync: Any = Any()
        }

        private var interfaceDescriptor: String? = ""
    }

}
