package com.miui.keyguard.editor.base

import com.miui.keyguard.editor.homepage.view.PageTransitionLayer

interface TransitionLayer {
    val transitionContainer: PageTransitionLayer
    val transitionPerformer: TransitionPerformer
    /**
     * Both callbacks receive the direction of the finishing transition.
     */
    fun onBeforeTransitionGone(forward: Boolean)
    fun onTransitionComplete(forward: Boolean)
}
