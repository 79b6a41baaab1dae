/*
 * Folme listener that acts when a fade ends or is cancelled. It logs the outcome and sets the
 * layer's apply button to toAlpha, so the button finishes at the target either way. A cleared weak
 * reference is skipped, and per-frame updates go only to the base listener.
 */
package com.miui.keyguard.editor.view

import android.util.Log

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

internal class LockScreenTransformerLayerStartApplyButtonAlphaAnimConfig(
    private val toAlpha: Float,
    private val layer: LockScreenTransformerLayer
) : TransitionListener() {

    override fun onCancel(toTag: Any?) {
        completedScaleAnim(true)
    }

    override fun onComplete(toTag: Any?) {
        completedScaleAnim(false)
    }

    override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
        super.onUpdate(toTag, updateList)
    }

    private fun completedScaleAnim(isCanceled: Boolean) {
        Log.w(
            "Keyguard-Editor-LockScreenTransformerLayer",
            "startApplyButtonAlphaAnim.Completed: isCanceled = $isCanceled\uFF0C toAlpha = $toAlpha"
        )
        val apply = layer.applyButton?.get()
        apply?.setAlpha(toAlpha)
    }
}
