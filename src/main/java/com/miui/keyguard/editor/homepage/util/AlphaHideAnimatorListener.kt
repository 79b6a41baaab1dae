/*
 * Forwards Animator results to completeCallback: true when the animation ends, false when it is
 * cancelled.
 */
package com.miui.keyguard.editor.homepage.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.core.util.Consumer

class AlphaHideAnimatorListener : AnimatorListenerAdapter() {
    var completeCallback: Consumer<Boolean>? = null
    /**
     * A cancelled Animator also ends, so the callback receives false and then true.
     */
    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        completeCallback?.accept(true)
    }

    override fun onAnimationCancel(animation: Animator) {
        completeCallback?.accept(false)
    }
}
