/*
 * Watches custom views for leaks on debuggable builds, driven by text commands. Tracking walks the
 * view trees of chosen windows and gives each custom view one attach-state listener, kept in map.
 * On detach, that listener posts a delayed ViewDetachedTask to the background handler. A repeating
 * check asks TrackedViews for its old count, raises a notification with it, and posts
 * CheckLeakTask when the count is nonzero.
 */
package com.miui.performance.monitor

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.miui.performance.PerformanceTools
import com.miui.performance.util.Notifications
import com.miui.performance.util.getChildren
import com.miui.performance.util.isCustomView
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.LinkedList
import miui.os.Build

object ViewLeakMonitor : IMonitor {

    private val bgHandler: Handler get() = PerformanceTools.bgHandler
    internal val map = hashMapOf<View, View.OnAttachStateChangeListener>()
    private val check = Runnable { checkLeak() }
    /**
     * Delay between checks in milliseconds; "viewleak.interval 30" sets 30000, which takes effect
     * at the next scheduling.
     */
    private var interval = 60000L

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) return
        // args[0] selects the command and args[1] is its operand; any other command has no effect.
        val args = cmd.parseArgs()
        when (args[0]) {
            "viewleak" -> when (args[1]) {
                "start" -> start()
                "stop" -> stop()
            }

            "viewleak.interval" -> interval = args[1].toInt() * 1000L
            "viewleak.track" -> when (args[1]) {
                "all" -> trackAllWindows()
                else -> trackWindow(args[1])
            }
        }
    }

    private fun start() {
        // The hasCallbacks guard stops a repeated start from queuing a second, parallel chain of
        // checks.
        if (!bgHandler.hasCallbacks(check)) {
            bgHandler.postDelayed(check, interval)
        }
    }

    private fun stop() {
        bgHandler.removeCallbacks(check)
    }

    private fun trackWindow(window: String) {
        val glbal = WindowManagerGlobal.getInstance()
        // The match is on the prefix, so one name can select several root views.
        for (w in glbal.viewRootNames) if (w.startsWith(window)) {
            trackCustomViews(glbal.getRootView(w))
        }
    }

    private fun trackAllWindows() {
        val glbal = WindowManagerGlobal.getInstance()
        for (w in glbal.viewRootNames) trackCustomViews(glbal.getRootView(w))
    }

    private fun trackCustomViews(root: View) {
        Log.d("ViewLeakMonitor", "trackCustomViews $root")
        val queue = LinkedList<View>()
        queue.offer(root)
        while (!queue.isEmpty()) {
            val view = queue.poll()
            // Children are queued before the view itself is tested, which gives a breadth-first
            // walk that also tests the root.
            if (view is ViewGroup) for (c in view.getChildren()) queue.offer(c)
            if (view != null && view.isCustomView()) {
                trackView(view)
            }
        }
    }

    private fun trackView(view: View) {
        // A view that is already tracked keeps its single listener, so tracking a window again
        // adds no duplicates.
        if (map[view] != null) return
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) {
                bgHandler.postDelayed(ViewDetachedTask(v), 100)
            }
        }
        view.addOnAttachStateChangeListener(listener)
        map[view] = listener
    }

    internal fun checkLeak() {
        val count = TrackedViews.countOld()
        Log.d("ViewLeakMonitor", "checkLeak count=$count")
        Notifications.alertLeak(count)
        if (count > 0) {
            bgHandler.post(CheckLeakTask)
        }
        // Because it reschedules itself, the check repeats every interval until stop removes the
        // pending callback.
        bgHandler.postDelayed(check, interval)
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, ss: Array<String?>?) {
        // Prints nothing until some view has been tracked.
        if (!Build.IS_DEBUGGABLE || map.isEmpty()) return
        pw.println("<<ViewLeakMonitor>>")
        pw.println("----------------")
        TrackedViews.dump(pw)
        pw.println("")
    }
}
