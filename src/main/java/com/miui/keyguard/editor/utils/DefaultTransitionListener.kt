package com.miui.keyguard.editor.utils

import miuix.animation.listener.TransitionListener

/**
 * Turns a plain callback into a TransitionListener, calling it once the transition either
 * completes or is cancelled.
 */
open class DefaultTransitionListener(private val callback: () -> Unit) : TransitionListener() {
    override fun onComplete(toTag: Any?) {
        super.onComplete(toTag)
        callback()
    }

    override fun onCancel(toTag: Any?) {
        super.onCancel(toTag)
        callback()
    }
}
