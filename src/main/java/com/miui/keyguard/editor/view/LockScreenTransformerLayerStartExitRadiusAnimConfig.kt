package com.miui.keyguard.editor.view

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * Folme listener for the exit radius value animation. Each frame goes to the wrapped listener. On
 * end or cancel it ends the exit on the layer, then reports EVENT_EXIT finished to every layer
 * listener only when shouldInvokeEndCallback is true.
 */
internal class LockScreenTransformerLayerStartExitRadiusAnimConfig(
    private val transitionListener: TransitionListener?,
    private val layer: LockScreenTransformerLayer,
    private val shouldInvokeEndCallback: Boolean
) : TransitionListener() {

    override fun onCancel(toTag: Any?) {
        completed(true)
    }

    override fun onComplete(toTag: Any?) {
        completed(false)
    }

    override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
        // The base onUpdate is not called here; frames go only to the wrapped listener.
        transitionListener?.onUpdate(toTag, updateList)
    }

    private fun completed(isCanceled: Boolean) {
        layer.onExitTransformerAnimationEnd()

        if (shouldInvokeEndCallback) {
            val listeners = layer.transformerEventListener
            val callback = listeners.iterator()
            while (callback.hasNext()) {
                callback.next().onTransformerFinished(
                    EVENT_EXIT, isCanceled
                )
            }
        }
    }
}
