/*
 * Holds references to views passed to track, so that views still detached more than a minute after
 * tracking can be counted or printed as possible leaks. The public methods are synchronized on the
 * object, and each one prunes the set first.
 */
package com.miui.performance.monitor

import android.os.SystemClock
import android.view.View

import java.io.PrintWriter
import java.lang.ref.ReferenceQueue
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.stream.Collectors

object TrackedViews {
    private val VIEW_COLLECTION_DEADLINE_MILLIS = TimeUnit.MINUTES.toMillis(1)
    private val viewLeakRefs: MutableSet<ViewLeakReference> = HashSet()
    private val refQueue: ReferenceQueue<View> = ReferenceQueue<View>()

    @Synchronized
    fun track(view: View) {
        cleanUpViewRefs()
        viewLeakRefs.add(ViewLeakReference(view, refQueue))
    }

    // Drops collected references and views that are still attached to a window.
    private fun cleanUpViewRefs() {
        // References that the collector enqueued are removed first. Then any still-present view
        // that is attached to a window is untracked for good.
        var viewRef = refQueue.poll()
        while (viewRef != null) {
            viewLeakRefs.remove(viewRef)
            viewRef = refQueue.poll()
        }

        val it: MutableIterator<ViewLeakReference> = viewLeakRefs.iterator();
        while (it.hasNext()) {
            val view = it.next().get()
            if (view != null && view.isAttachedToWindow) {
                it.remove()
            }
        }
    }

    @Synchronized
    fun countOld(): Int {
        cleanUpViewRefs()
        val now = SystemClock.uptimeMillis()
        var count = 0
        for (ref in viewLeakRefs) {
            if (isOld(ref.createdUptimeMillis, now)) {
                count++
            }
        }
        return count
    }

    /**
     * The age must be strictly more than 60000 ms: created at 1000, it is old at 61001 but not at
     * 61000.
     */
    internal fun isOld(start: Long, now: Long): Boolean = start + VIEW_COLLECTION_DEADLINE_MILLIS < now

    @Synchronized
    fun dump(pw: PrintWriter) {
        pw.println("old count: ${countOld()}")

        val now = SystemClock.uptimeMillis()
        // A reference can be cleared after filtering, and then the line prints "null".
        viewLeakRefs.stream().filter { isOld(it.createdUptimeMillis, now) }.collect(Collectors.toList()).forEach {
            val view = it.get()
            pw.println(view?.toString())
        }
    }
}
