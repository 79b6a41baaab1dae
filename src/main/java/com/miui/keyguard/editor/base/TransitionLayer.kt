package com.miui.keyguard.editor.base

import com.miui.keyguard.editor.homepage.view.PageTransitionLayer

interface TransitionLayer {
    val transitionContainer: PageTransitionLayer
    val transitionPerformer: TransitionPerformer
    /**
     * Told whether the finishing transition went forward (into the editor) or back.
     */
    fun onBeforeTransitionGone(toForwardTransition: Boolean)
    fun onTransitionComplete(isBackTransition: Boolean)
}
