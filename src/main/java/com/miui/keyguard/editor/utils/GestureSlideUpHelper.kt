/*
 * Registers one receiver for the launcher's gesture action-up broadcast and keeps callbacks on a
 * stack in the companion object, so every helper instance shares them. register installs the
 * receiver only when none is ready, then pushes the callback on top. unregister removes the
 * receiver only once no available callback is left. Callbacks are held weakly, and cleared or
 * unavailable ones at the top are popped lazily, either when a gesture arrives or on unregister.
 */
package com.miui.keyguard.editor.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * 接收全面屏手势抬起时的广播，根据其中的speed和direction参数判断是否为一个从底部向上滑的手势，使用callback进行调用。
 *
 * callback使用栈的方式进行管理，由栈顶可用的callback响应手势。
 * */
class GestureSlideUpHelper : BroadcastReceiver() {
    companion object {
        /**
         * Becomes true only after registerReceiver succeeds, so a failed registration is tried
         * again on the next register call.
         */
        private var isReceiverReady = false
        /**
         * The first element is the top: addFirst pushes and removeFirstOrNull pops. It is null
         * before the first register and after unregister.
         */
        private var gestureSlideUpCallbackStack: ArrayDeque<WeakReference<GestureSlideUpCallback>>? =
            null
    }

    fun register(context: Context, callback: GestureSlideUpCallback) {
        if (!isReceiverReady) {
            gestureSlideUpCallbackStack?.clear()
            gestureSlideUpCallbackStack = ArrayDeque()

            val filter = IntentFilter("com.miui.home.fullScreenGesture.actionUp")
            // Exported so that a broadcast sent from another app's package can reach this
            // receiver.
            val flags = Context.RECEIVER_EXPORTED
            try {
                ContextCompat.registerReceiver(context, this, filter, flags)
                isReceiverReady = true
            } catch (e: Exception) {
                Log.e("GestureSlideUpHelper", "register: $e")
            }
        }
        addCallback(callback)
    }

    fun unregister(context: Context) {
        // The receiver stays registered while some callback is still available, so that callback
        // keeps getting gestures.
        if (isReceiverReady && !hasAvailableCallback()) {
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                Log.e("GestureSlideUpHelper", "unregister: $e")
            } finally {
                // The finally block resets the shared state even when unregisterReceiver throws,
                // so the next register installs a receiver again.
                isReceiverReady = false
                gestureSlideUpCallbackStack?.clear()
                gestureSlideUpCallbackStack = null
            }
        }
    }

    private fun hasAvailableCallback(): Boolean {
        // The elvis return yields false for a null stack. Each pass either returns true for an
        // available top or pops it. For example, the stack [cleared, unavailable, available] loses
        // two entries and the call returns true.
        while (!(gestureSlideUpCallbackStack?.isEmpty() ?: return false)) {
            val callback = gestureSlideUpCallbackStack?.firstOrNull()
            callback?.get()?.let {
                if (it.isAvailable()) {
                    return true
                }
            }
            gestureSlideUpCallbackStack?.removeFirstOrNull()
        }
        return false
    }

    private fun addCallback(callback: GestureSlideUpCallback) {
        Log.d(
            "GestureSlideUpHelper",
            "addCallback: callback=$callback size=${gestureSlideUpCallbackStack?.size}"
        )
        // The newest callback goes on top and takes priority over earlier ones.
        gestureSlideUpCallbackStack?.addFirst(WeakReference(callback))
    }

    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        if (!TextUtils.equals("com.miui.home.fullScreenGesture.actionUp", intent.action)) {
            return
        }

        val actionUpSpeedAndDirection = intent.getIntExtra("actionUpSpeedAndDirection", -1)
        // Only these two values of the extra trigger a callback. A missing extra reads as -1 and
        // is ignored.
        if (actionUpSpeedAndDirection == 5 || actionUpSpeedAndDirection == 10) {
            var peekCallback = gestureSlideUpCallbackStack?.firstOrNull()
            // Pops callbacks that are cleared or report unavailable, then calls the top one if any
            // remains.
            while (!(gestureSlideUpCallbackStack?.isEmpty() != false ||
                        peekCallback?.get()?.isAvailable() == true)
            ) {
                gestureSlideUpCallbackStack?.removeFirstOrNull()
                peekCallback = gestureSlideUpCallbackStack?.firstOrNull()
            }
            Log.d("GestureSlideUpHelper", "peekCallback=$peekCallback")
            // peekCallback is null once the stack has emptied, so no callback is called.
            peekCallback?.get()?.onGestureSlideUp()
        }
    }
}
