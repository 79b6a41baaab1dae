/*
 * Folme listener for the current container's fade that turns its end into the right finish
 * callback. The exit flag wins: the listener ends the exit and reports EVENT_EXIT to every layer
 * listener with the cancel flag. Otherwise startWithShowBouncer ends the bouncer enter, passing
 * the cancel flag as startHome. Per-frame updates are forwarded to the wrapped listener, if any.
 */
package com.miui.keyguard.editor.view

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

internal class LockScreenTransformerLayerStartCurrentTemplatePreviewAnimConfig(
    private val transitionListener: TransitionListener?,
    private val exit: Boolean,
    private val layer: LockScreenTransformerLayer,
    private val startWithShowBouncer: Boolean
) : TransitionListener() {

    override fun onCancel(toTag: Any?) {
        completed(true)
    }

    override fun onComplete(toTag: Any?) {
        completed(false)
    }

    override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
        super.onUpdate(toTag, updateList)
        transitionListener?.onUpdate(toTag, updateList)
    }

    private fun completed(isCanceled: Boolean) {
        if (exit) {
            layer.onExitTransformerAnimationEnd()
            for (listener in layer.transformerEventListener) {
                listener.onTransformerFinished(EVENT_EXIT, isCanceled)
            }
        } else if (startWithShowBouncer) {
            layer.onTransformerAnimationUnlockFinished(isCanceled)
        }
    }
}
