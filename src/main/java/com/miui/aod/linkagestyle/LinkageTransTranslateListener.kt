/*
 * Folme transition listener that puts the view's translationY back to 0 when its animation is
 * cancelled.
 */
package com.miui.aod.linkagestyle

import android.view.View
import miuix.animation.listener.TransitionListener

class LinkageTransTranslateListener(private val view: View): TransitionListener() {
    override fun onCancel(toTag: Any?) {
        view.translationY = 0.0f
    }
}
