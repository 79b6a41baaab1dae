package com.miui.keyguard.editor.view

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * Exit cleanup runs on both finish and cancel. Listeners get EVENT_EXIT only when
 * shouldInvokeEndCallback is true.
 */
internal class LockScreenTransformerLayerStartExitRadiusAnimConfig(
    private val transitionListener: TransitionListener?,
    private val layer: LockScreenTransformerLayer,
    private val shouldInvokeEndCallback: Boolean
) : TransitionListener() {

    override fun onCancel(p0: Any?) {
        completed(true)
    }

    override fun onComplete(p0: Any?) {
        completed(false)
    }

    override fun onUpdate(p0: Any?, p1: Collection<UpdateInfo>?) {
        // The base onUpdate is not called here, so frames go only to the outer listener.
        transitionListener?.onUpdate(p0, p1)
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
