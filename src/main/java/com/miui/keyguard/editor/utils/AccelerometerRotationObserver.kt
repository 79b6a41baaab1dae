/*
 * Watches the system accelerometer-rotation setting and reports, on the main looper, whether
 * screen orientation is locked, via the callback. Call register before changes can arrive and
 * unregister to stop. The context is held weakly, so if it has been collected, registration does
 * nothing and changes are dropped.
 */
package com.miui.keyguard.editor.utils

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.lang.ref.WeakReference

class AccelerometerRotationObserver(
    private val contextWeak: WeakReference<Context>,
    private val onAccelerometerRotationChanged: (isScreenOrientationLocked: Boolean) -> Unit
) : ContentObserver(Handler(Looper.getMainLooper())) {
    private var contentResolver: ContentResolver? = null

    fun register() {
        // A non-null resolver marks the observer as registered, so repeat calls never register it
        // twice.
        if (contentResolver != null) return
        contentResolver = contextWeak.get()?.contentResolver
        contentResolver?.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
            false,
            this
        )
    }

    fun unregister() {
        // Unregistering when never registered, or twice, is a no-op.
        contentResolver ?: return
        contentResolver?.unregisterContentObserver(this)
        contentResolver = null
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // The lock state is re-read from settings on each change rather than taken from the
        // notification.
        contextWeak.get()?.let { context ->
            val isScreenOrientationLocked: Boolean =
                DeviceUtil.isScreenOrientationLocked(context)
            onAccelerometerRotationChanged(isScreenOrientationLocked)
        }
    }
}
