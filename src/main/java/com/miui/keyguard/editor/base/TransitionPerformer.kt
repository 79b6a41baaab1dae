/*
 * Declares the animation steps a transition layer can ask for: sliding pages in and out, forward
 * and backward moves between previews and templates, and a config-change check.
 */
package com.miui.keyguard.editor.base

import android.view.View
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.view.adapter.PreviewHolder

interface TransitionPerformer {
    fun performForwardTransition(previous: View?, next: View?, animate: Boolean)
    fun performSlideIn()
    fun performSlideOut(previous: View?, next: View?, below: View?)
    fun performBackwardTransition(previous: BaseTemplateView, next: BaseTemplateView, onAnimEnd: () -> Unit)
    fun prepareForwardTransition(previous: PreviewHolder, transitionHost: TransitionHost)
    fun onConfigChanged(): Boolean

    companion object {
        val FORWARD_FREE = 0
        /**
         * Each call builds a new TransitionPerformerImpl tied to the given layer.
         */
        fun getImpl(transitionLayer: TransitionLayer): TransitionPerformer {
            return TransitionPerformerImpl(transitionLayer)
        }
    }
}
