/*
 * Holds the folded state for the whole process. It is fed by a
 * DeviceStateManager.FoldStateListener that is built through reflection and registered in init.
 * Each update stores the value and passes it to every registered callback, and a newly registered
 * callback receives the cached value at once. release unregisters the listener and drops the
 * callbacks and the context, so init has to run again before updates resume. If the listener
 * cannot be built, nothing is registered and isFolded keeps its last value, which starts as false.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.devicestate.DeviceStateManager
import com.miui.keyguard.shortcuts.utils.LogUtils
import java.util.function.Consumer

@SuppressLint("StaticFieldLeak")
object DeviceFoldStateManager {
    private var context: Context? = null
    fun interface FoldCallback {
        fun onFoldUpdated(isFolded: Boolean)
    }

    private val callbacks = ArrayList<FoldCallback>()

    private var listener: DeviceStateManager.FoldStateListener? = null
    private var deviceStateManager: DeviceStateManager? = null

    private var isFolded = false
    fun isFolded(): Boolean {
        return isFolded
    }

    fun init(context: Context) {
        this.context = context
        listener = newDeviceStateManagerFoldStateListenerByReflection(context) {
            this.isFolded = it
            // This runs on the main executor passed at registration, so every FoldCallback is
            // invoked on the main thread.
            callbacks.forEach { it.onFoldUpdated(isFolded) }
        }
        listener?.also { foldListener ->
            deviceStateManager = context.getSystemService(DeviceStateManager::class.java)?.also {
                it.registerCallback(context.mainExecutor, foldListener)
            }
        }
    }

    fun release() {
        callbacks.clear()
        listener?.also {
            deviceStateManager?.unregisterCallback(it)
            listener = null
        }
        deviceStateManager = null
        context = null
    }

    fun registerCallback(callback: FoldCallback) {
        // A callback that is already registered is ignored; a new one is called immediately with
        // the cached state.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
            callback.onFoldUpdated(isFolded)
        }
    }

    fun unregisterCallback(callback: FoldCallback) {
        callbacks.remove(callback)
    }

    fun newDeviceStateManagerFoldStateListenerByReflection(
        context: Context,
        listener: Consumer<Boolean>,
    ): DeviceStateManager.FoldStateListener? =
        try {
            // getConstructor finds only public constructors; any exception while looking it up or
            // creating the instance is logged and turned into null.
            DeviceStateManager.FoldStateListener::class.java.getConstructor(
                Context::class.java,
                Consumer::class.java
            ).run {
                isAccessible = true
                newInstance(context, listener) as DeviceStateManager.FoldStateListener
            }
        } catch (e: Exception) {
            LogUtils.logW(TAG, "newDeviceStateManagerFoldStateListenerByReflection failed: ${e.message}")
            null
        }

    private const val TAG = "DeviceFoldStateManager"
}
