/*
 * Counts the started activities and broadcast receivers that register this observer, and kills the
 * process one minute after the last of them stops. onStop posts the kill on BackgroundThread when
 * both counts are zero, and onResume cancels it again.
 */
package com.miui.aod

import android.app.Activity
import android.content.BroadcastReceiver
import android.os.Process
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.aod.common.BackgroundThread

/**
 * 用于监听Activity和Receiver生命周期，Activity不可见且没有Receiver存活时1分钟后杀掉进程
 */
object LifeCycleObserver : DefaultLifecycleObserver {

    private var TAG = "AODLifeCycleObserver"
    private var sActivityVisibilityCount = 0
    private var sReceiverCount = 0

    private val killProcessRunnable = Runnable {
        Log.i(TAG, "killing settings process")
        Process.killProcess(Process.myPid())
    }

    private fun isFrontState(): Boolean {
        return sActivityVisibilityCount > 0 || sReceiverCount > 0
    }

    private fun isActivity(owner: LifecycleOwner): Boolean {
        return owner is Activity
    }

    private fun isReceiver(owner: LifecycleOwner): Boolean {
        return owner is BroadcastReceiver
    }

    override fun onStart(owner: LifecycleOwner) {
        // Owners that are neither an Activity nor a BroadcastReceiver change no counter.
        if (isActivity(owner)) sActivityVisibilityCount++ else if (isReceiver(owner)) sReceiverCount++
    }

    override fun onResume(owner: LifecycleOwner) {
        if (isActivity(owner) || isFrontState()) BackgroundThread.removeCallbacks(killProcessRunnable)
    }

    override fun onStop(owner: LifecycleOwner) {
        if (isActivity(owner)) sActivityVisibilityCount-- else if (isReceiver(owner)) sReceiverCount--
        if (!isFrontState()) {
            Log.i(TAG, "onStopped: killing settings process after 1 minute")
            BackgroundThread.postDelayed(killProcessRunnable, 60000L)
        }
    }
}
