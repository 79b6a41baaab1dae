/*
 * Ends the app's own process after a quiet period. Lifecycle callbacks keep a count of alive
 * activities. Both that count and a screen-off receiver call scheduleKill, which restarts a single
 * delayed runnable on the main looper. Creating an activity, or calling interrupt, removes the
 * pending runnable. registerActivityCallback and startListenScreenState should each be called
 * once, because every call registers another callback or receiver.
 */
package com.miui.keyguard.editor.utils

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Keeps the :keyguardeditor process only while it is used: when its last activity is gone, or the
 * screen turns off with none open, the process ends after a short wait. A provider call or a new
 * activity in between interrupts the pending end.
 */
object ProcessManager {
    private const val TAG = "Keyguard-Editor-ProcessManager"
    /**
     * Ten seconds pass between a trigger and the kill, and an activity created within that time
     * keeps the process alive.
     */
    private const val KILL_DELAY_MS = 10_000L

    /**
     * Posts on the main looper, so killProcess also runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so removeCallbacks cancels exactly the pending kill.
     */
    private val killRunnable = Runnable { killProcess() }
    /**
     * Activities created minus activities destroyed. It is reset to 0 when the application is
     * created.
     */
    private var aliveActivities = 0

    @Volatile
    var isLaunchingEditorFromLockScreen = false
        private set

    fun setLaunchingEditorFromLockScreen(launching: Boolean) {
        isLaunchingEditorFromLockScreen = launching
    }

    fun onEditorApplicationCreate(application: Application) {
        Log.i(TAG, "onEditorApplicationCreate: ${Application.getProcessName()}")
        aliveActivities = 0
    }

    fun registerActivityCallback(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                aliveActivities++
                interrupt()
            }

            override fun onActivityDestroyed(activity: Activity) {
                aliveActivities--
                if (aliveActivities <= 0) {
                    aliveActivities = 0
                    scheduleKill("last activity destroyed")
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun startListenScreenState(context: Context) {
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Screen-off schedules a kill only when no activity is alive and no launch from
                // the lock screen is in progress.
                if (aliveActivities == 0 && !isLaunchingEditorFromLockScreen) {
                    scheduleKill("screen off")
                }
            }
        }, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    /** Cancels a pending end of the process. */
    fun interrupt() {
        handler.removeCallbacks(killRunnable)
    }

    private fun scheduleKill(reason: String) {
        Log.i(TAG, "scheduleKill: $reason")
        // Removing first keeps at most one kill pending and restarts the wait. For example, a
        // second trigger 6 s after the first moves the kill to 10 s after the second.
        handler.removeCallbacks(killRunnable)
        handler.postDelayed(killRunnable, KILL_DELAY_MS)
    }

    fun killProcess() {
        Log.i(TAG, "killProcess")
        // Kills the calling process at once, without finishing its activities or services.
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
