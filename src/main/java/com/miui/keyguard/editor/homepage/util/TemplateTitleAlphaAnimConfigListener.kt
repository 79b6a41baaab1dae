/*
 * Folme alpha transition listener: on completion or cancellation it sets target to full opacity
 * and passes true or false to completeCallback.
 */
package com.miui.keyguard.editor.homepage.util

import android.view.View
import androidx.core.util.Consumer
import miuix.animation.listener.TransitionListener

class TemplateTitleAlphaAnimConfigListener : TransitionListener() {
    /**
     * Needs to be assigned before the transition ends; reading an unset lateinit throws.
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
