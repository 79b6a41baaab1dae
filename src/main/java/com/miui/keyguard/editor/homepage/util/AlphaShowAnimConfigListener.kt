/*
 * Folme transition listener that leaves target fully opaque when a transition completes or is
 * cancelled, then passes true or false to completeCallback.
 */
package com.miui.keyguard.editor.homepage.util

import android.view.View
import androidx.core.util.Consumer
import miuix.animation.listener.TransitionListener

class AlphaShowAnimConfigListener : TransitionListener() {
    /**
     * Must be assigned before the transition ends, or the lateinit access throws.
     */
    lateinit var target: View
    var completeCallback: Consumer<Boolean>? = null
    override fun onComplete(toTag: Any?) {
        target.alpha = 1f
        completeCallback?.accept(true)
    }

    override fun onCancel(toTag: Any?) {
        target.alpha = 1f
        completeCallback?.accept(false)
    }
}
