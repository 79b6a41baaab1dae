/*
 * Writes a memory report to a PrintWriter, section by section: live Activity, Fragment,
 * ViewRootImpl and View instances, found through VMDebug heap queries and grouped by runtime
 * class. On debuggable builds it then adds every thread's stack. dump fixes the section order.
 * Each helper builds its own local map and ends with a blank line, so the helpers share no state
 * and can be reordered freely.
 */
package com.miui.performance.monitor

import android.app.Activity
import android.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl

import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.children
import com.miui.performance.util.isCustomView

import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.LinkedList

import miui.os.Build

object MemoryMonitor : IMonitor {
    /**
     * The header comes first, and the trailing empty line separates this report from whatever the
     * caller prints next.
     */
    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        pw.println("<<MemoryMonitor>>")
        pw.println("----------------")
        dumpActivityInfo(pw)
        dumpFragmentInfo(pw)
        dumpViewRootImplInfo(pw)
        dumpViewInfo(pw)
        dumpThreadInfo(pw)
        pw.println("")
    }

    override fun onCommand(cmd: String) {

    }

    private fun dumpActivityInfo(writer: PrintWriter) {
        // The headline total comes from countInstancesOfClass, while the breakdown below comes
        // from a second heap query made a moment later.
        writer.println("Activities: ${VMDebug.countInstancesOfClass(Activity::class.java)}")
        val objects =
            VMDebug.getInstancesOfClasses(arrayOf(Activity::class.java), true)
        // Only one class is requested, so row 0 of the returned array holds the Activity
        // instances, and the isNotEmpty check guards that index.
        if (objects.isNotEmpty()) {
            // Counts are keyed by concrete class name, so subclasses are listed apart. The sort is
            // stable, so ties keep first-seen order: two MainActivity and one SettingsActivity
            // print "MainActivity: 2" and then "SettingsActivity: 1".
            val counts = LinkedHashMap<String, Int>()
            for (instance in objects[0]) {
                if (instance is Activity) {
                    counts[instance.javaClass.name] = counts
                        .getOrDefault(instance.javaClass.name, 0) + 1
                }
            }
            for (info in counts.entries.sortedByDescending { it.value }) {
                writer.println("${info.key}: ${info.value}")
            }
        }
        writer.println()
    }

    private fun dumpFragmentInfo(writer: PrintWriter) {
        // This section mirrors the Activity one but counts only the platform android.app.Fragment
        // type; androidx fragments do not extend it and are not listed.
        writer.println("Fragments: ${VMDebug.countInstancesOfClass(Fragment::class.java)}")
        val objects =
            VMDebug.getInstancesOfClasses(arrayOf(Fragment::class.java), true)
        if (objects.isNotEmpty()) {
            val counts = LinkedHashMap<String, Int>()
            for (instance in objects[0]) {
                if (instance is Fragment) {
                    counts[instance.javaClass.name] = counts
                        .getOrDefault(instance.javaClass.name, 0) + 1
                }
            }
            for (info in counts.entries.sortedByDescending { it.value }) {
                writer.println("${info.key}: ${info.value}")
            }
        }
        writer.println()
    }

    private fun dumpViewRootImplInfo(writer: PrintWriter) {
        writer.println("ViewRootImpl: ${VMDebug.countInstancesOfClass(ViewRootImpl::class.java)}")
        val objects =
            VMDebug.getInstancesOfClasses(arrayOf(ViewRootImpl::class.java), true)
        if (objects.isNotEmpty()) {
            for (instance in objects[0]) {
                if (instance is ViewRootImpl) {
                    // Each window root prints its title and the size of its view tree. A root with
                    // no view prints 0.
                    writer.println("${instance.mWindowAttributes.title}: ${calcChildrenCount(instance.view)} views")
                }
            }
        }
        writer.println()
    }

    // Breadth-first count of the view and all of its descendants.
    private fun calcChildrenCount(view: View?): Int {
        // A null view leaves the queue empty, so the count is 0. Every polled view is counted
        // once, including the root: a FrameLayout holding two TextViews gives 3.
        val queue = LinkedList<View>()
        view?.let {
            queue.offer(it)
        }
        var count = 0
        while (queue.isNotEmpty()) {
            val it = queue.poll()
            if (it is ViewGroup) {
                it.children.forEach {
                    queue.offer(it)
                }
            }
            count++
        }
        return count
    }

    private fun dumpViewInfo(writer: PrintWriter) {
        writer.println("Views: ${VMDebug.countInstancesOfClass(View::class.java)}")
        val objects = VMDebug.getInstancesOfClasses(arrayOf(View::class.java), true)
        if (objects.isNotEmpty()) {
            // Per class name: [attached count, detached count]
            val viewInfoMap = LinkedHashMap<String, IntArray?>()
            objects[0].forEach {
                if (it is View) {
                    // Only views that pass isCustomView go into the map; other views count only in
                    // the headline total.
                    if (it.isCustomView()) {
                        val name = it.javaClass.name
                        // The pair is created the first time a name appears, so the !! lookups
                        // below always find an entry.
                        if (!viewInfoMap.containsKey(name)) {
                            viewInfoMap[name] = intArrayOf(0, 0)
                        }
                        if (it.isAttachedToWindow) {
                            viewInfoMap[name]!![0]++
                        } else {
                            viewInfoMap[name]!![1]++
                        }
                    }
                }
            }
            // Classes with a single instance in total are left out, and the rest are sorted by
            // total. An entry of [3, 2] prints "Name: 5 (3+,2-)", meaning attached plus detached.
            viewInfoMap.entries.filter { it.value!!.sum() > 1 }.sortedByDescending { it.value!!.sum() }.run {
                this.forEach {
                    writer.println("${it.key}: ${it.value!!.sum()} (${it.value!![0]}+,${it.value!![1]}-)")
                }
            }
        }
        writer.println()
    }

    private fun dumpThreadInfo(writer: PrintWriter) {
        // Thread stacks are dumped only on debuggable builds.
        if (!Build.IS_DEBUGGABLE) {
            return
        }

        // Only the map's keys are used, and each thread's stack is read again through
        // it.stackTrace. A thread with an empty stack prints just its header line.
        val allStackTraces = Thread.getAllStackTraces()
        writer.println("Thread: ${allStackTraces.size}")

        allStackTraces.keys.forEach {
            writer.println("${it.id}: ${it.name} ${it.state} ${it.priority} ${it.threadGroup?.name}")
            if (it.stackTrace.isNotEmpty()) {
                writer.println()
                it.stackTrace.forEach {
                    writer.println(it)
                }
                writer.println()
            }
        }
    }
}
