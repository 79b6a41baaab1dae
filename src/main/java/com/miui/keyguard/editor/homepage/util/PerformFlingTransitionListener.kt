/*
 * Tracks a fling animation on the controller's title module: onBegin raises isFlingTransition,
 * while both completion and cancellation restore the title module to full alpha and clear the
 * flag. The controller must be assigned before the animation starts, because every callback reads
 * it.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class PerformFlingTransitionListener : TransitionListener() {
    lateinit var controller: TitleDescController

    override fun onBegin(toTag: Any?, updateList: Collection<UpdateInfo>?) {
        Log.d(controller.TAG, "performFlingTransition onBegin")
        controller.isFlingTransition = true
    }

    override fun onComplete(toTag: Any?) {
        Log.d(controller.TAG, "performFlingTransition onComplete")
        // Alpha is forced back to 1 on both outcomes, so the title never stays partly faded after
        // a fling.
        controller.getTitleModule().alpha = 1f
        controller.isFlingTransition = false
    }

    override fun onCancel(toTag: Any?) {
        Log.d(
            controller.TAG,
            "performFlingTransition onCancel: ${controller.getTitleModule().alpha}"
        )
        controller.getTitleModule().alpha = 1f
        controller.isFlingTransition = false
    }
}
