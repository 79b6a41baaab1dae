/*
 * Clears the controller's isCanPerformSettlingTransition flag when a settling animation completes
 * or is cancelled, and leaves the title alpha untouched. The controller must be assigned before
 * any callback runs.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log
import miuix.animation.listener.TransitionListener

class PerformSettlingTransitionListener : TransitionListener() {
    lateinit var controller: TitleDescController

    override fun onComplete(toTag: Any?) {
        Log.d(controller.TAG, "performSettlingTransition onComplete")
        controller.isCanPerformSettlingTransition = false
    }

    override fun onCancel(toTag: Any?) {
        Log.d(
            controller.TAG,
            "performSettlingTransition onCancel: ${controller.getTitleModule().alpha}"
        )
        controller.isCanPerformSettlingTransition = false
    }
}
