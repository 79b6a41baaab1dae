/*
 * Wraps an OrientationEventListener around a weakly held editor activity and forwards orientation
 * changes unless a configuration change is under way. registerListener creates the listener once,
 * records the current screen orientation and enables sensing when it can. unregisterListener
 * disables the listener and drops it, so a later register builds a new one.
 */
package com.miui.keyguard.editor

import android.view.OrientationEventListener
import com.miui.keyguard.editor.utils.DeviceUtil
import java.lang.ref.WeakReference

class EditorOrientationEventListener(editorActivity: WeakReference<EditorActivity>) {
    val editorActivityWeak: WeakReference<EditorActivity> = editorActivity
    private var orientationListener: OrientationEventListener? = null

    fun registerListener() {
        if (orientationListener == null) {
            val editorActivity: EditorActivity? = editorActivityWeak.get()
            // If the activity is already gone, nothing is created or enabled.
            if (editorActivity == null) return
            else orientationListener =
                object : OrientationEventListener(editorActivity.applicationContext) {
                    override fun onOrientationChanged(rotation: Int) {
                        val activity = editorActivityWeak.get()
                        if (activity != null && !activity.onConfigChanging) {
                            editorActivityWeak.get()?.onOrientationChange()
                        }
                    }
                }
        }

        val editorActivity: EditorActivity? = editorActivityWeak.get()
        if (editorActivity != null) {
            editorActivity.orientation = DeviceUtil.getScreenOrientation(editorActivity)
        }

        val listener = orientationListener
        // On a device that cannot detect orientation, the listener is created but stays disabled.
        if (listener != null && listener.canDetectOrientation()) {
            listener.enable()
        }
    }

    fun unregisterListener() {
        orientationListener?.let {
            it.disable()
            orientationListener = null
        }
    }
}
