/*
 * Weakly references a view, is enqueued on the given queue after collection, and records the
 * view's class and creation uptime.
 */
package com.miui.performance.monitor

import android.os.SystemClock
import android.view.View
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class ViewLeakReference(v: View, queue: ReferenceQueue<View>) : WeakReference<View>(v, queue) {

    private val clazz = v.javaClass
    val createdUptimeMillis = SystemClock.uptimeMillis()
}
