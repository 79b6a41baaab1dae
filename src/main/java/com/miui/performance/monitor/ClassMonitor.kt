/*
 * Tracks live instance counts of the app's own classes on debug builds so that classes whose
 * counts keep growing can be found. start() reads every class name from the app's dex paths into
 * classes, and a later "class <prefix>" command takes a first count for each listed class whose
 * name starts with that prefix. track() then runs on the background handler at each interval and
 * appends a new count per class to classCountMap. stop() and dump() both report only the classes
 * whose counts grew, largest growth first. Because trackClassCount walks classes, a prefix command
 * issued before start() adds nothing.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.DexPathList
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.parseArgs
import dalvik.system.DexFile
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import miui.os.Build

object ClassMonitor : IMonitor {


    private val context
        get() = PerformanceTools.context

    private val bgHandler get() = PerformanceTools.bgHandler

    internal val logDir
        get() = PerformanceTools.logDir

    /**
     * Holding one Runnable instance lets hasCallbacks and removeCallbacks find the same posted
     * callback.
     */
    private val track: Runnable = Runnable { track() }

    private val classes = ArrayList<String>()

    /**
     * Maps a class name to its instance counts in sampling order, and the first entry is the
     * baseline taken by trackClassCount.
     */
    private val classCountMap = ConcurrentHashMap<String, MutableList<Long>>()

    /**
     * The interval is in milliseconds and defaults to ten minutes, while "class.interval" takes
     * seconds, so 30 becomes 30000.
     */
    private var interval = 10 * 60 * 1000L



    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) return
        with(cmd.parseArgs()) {
            when (get(0)) {
                "class" -> when (get(1)) {
                    "start" -> start()
                    "restart" -> restart()
                    "stop" -> stop()
                    else -> trackClassCount(get(1))
                }
                "class.interval" -> interval = get(1).toInt() * 1000L
            }
        }
    }

    private fun start() {
        if (classes.isEmpty()) {
            readClasses()
        }
        // Checking first avoids posting a second self-rescheduling loop when start or restart is
        // called while tracking is already running.
        if (!bgHandler.hasCallbacks(track)) {
            bgHandler.postDelayed(track, interval)
        }
    }

    private fun restart() {
        classCountMap.clear()
        start()
    }

    private fun stop() {
        bgHandler.removeCallbacks(track)
        // The file is only rewritten when something is tracked, so an empty map leaves any earlier
        // ClassCount.txt in place.
        if (classCountMap.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    val w = BufferedWriter(
                        FileWriter(
                            File(logDir, "ClassCount.txt"),
                            false
                        )
                    )
                    classCountMap.entries.filter { increasing(it.value) }
                        .sortedByDescending { increment(it.value) }
                        .forEach { w.run { write("${it.key}: ${it.value.joinToString()}");newLine() } }
                    w.close()
                } catch (e: Exception) {
                    Log.e("ClassMonitor", "stop", e)
                }
            }
        }
    }

    internal fun increment(counts: List<Long>): Long {
        if (counts.isEmpty()) return 0
        // Total growth is divided by the number of samples using integer division, so [100, 130,
        // 160] gives 60/3 = 20, and [10, 11] gives 1/2 = 0, which counts as not increasing.
        return (counts.last() - counts.first()) / counts.size
    }

    internal fun increasing(counts: List<Long>): Boolean {
        return increment(counts) > 0
    }


    private fun trackClassCount(prefix: String) {
        for (clazz in classes) {
            // A class that is already tracked keeps its existing samples, so repeating a prefix
            // does not reset its baseline.
            if (!classCountMap.containsKey(clazz) && clazz.startsWith(prefix)) {
                val count = VMDebug.countInstancesOfClass(clazz)
                classCountMap[clazz] = mutableListOf(count)
            }
        }
    }

    internal fun track() {
        for ((clazz, counts) in classCountMap) {
            val count = VMDebug.countInstancesOfClass(clazz)
            counts.add(count)
        }
        // Each run reschedules itself, and the loop ends only when stop() removes the callback.
        bgHandler.postDelayed(track, interval)
    }

    private fun readClasses(): List<String> {
        val paths = DexPathList.getDexPaths(context)
        paths?.forEach { dexFilePath ->
            if (dexFilePath.endsWith(".apk")) {
                ZipFile(dexFilePath).use { zip ->
                    with(zip.entries()) {
                        while (hasMoreElements()) {
                            val entry = nextElement()
                            // An apk can hold several dex files, such as classes.dex and
                            // classes2.dex, and each one is read in turn.
                            if (entry.name.endsWith(".dex")) {
                                // Extract the embedded dex to a temp file so DexFile can open it
                                val apkDex = File.createTempFile("temp", ".dex")
                                apkDex.outputStream().buffered().use { zip.getInputStream(entry).copyTo(it) }
                                readDexClasses(apkDex.absolutePath)
                                apkDex.delete()
                            }
                        }
                    }
                }
            } else if (dexFilePath.endsWith(".dex")) {
                readDexClasses(dexFilePath)
            }
        }
        return classes
    }

    private fun readDexClasses(path: String) {
        with(DexFile(path).entries()) {
            while (hasMoreElements()) {
                val clazz = nextElement()
                // Generated resource, manifest and build-config classes are left out of the
                // candidate list.
                if (!clazz.endsWith(".R") && !clazz.contains("R\$")
                    && !clazz.contains("Manifest")
                    && !clazz.contains("BuildConfig")
                ) {
                    classes.add(clazz)
                }
            }
        }
    }


    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        if (!Build.IS_DEBUGGABLE || classCountMap.isEmpty()) return

        // The header shows how many class names were read, not how many are being tracked.
        pw.println("<<ClassMonitor:${classes.size}>>")
        pw.println("----------------")
        classCountMap.entries.filter { increasing(it.value) }
            .sortedByDescending { increment(it.value) }
            .forEach { (clazz, counts) -> pw.println("$clazz: ${counts.joinToString()}") }
        pw.println("")
    }


}
