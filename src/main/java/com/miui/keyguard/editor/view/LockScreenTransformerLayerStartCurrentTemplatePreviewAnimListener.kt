/*
 * Animator listener that pins a clock layer to alpha 1 when its animation ends or is cancelled, so
 * the layer ends fully visible; start and repeat are ignored.
 */
package com.miui.keyguard.editor.view

import android.animation.Animator
import android.view.View

internal class LockScreenTransformerLayerStartCurrentTemplatePreviewAnimListener(
    private val layer: LockScreenTransformerLayer,
    private val clockLayer: View
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        layer.setViewAlpha(clockLayer, 1.0f)
    }

    override fun onAnimationCancel(animation: Animator) {
        layer.setViewAlpha(clockLayer, 1.0f)
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
