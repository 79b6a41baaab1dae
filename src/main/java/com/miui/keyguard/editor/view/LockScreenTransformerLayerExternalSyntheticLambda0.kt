/*
 * Runnable that stores a template view, a layer and three time values. When run, it passes them in
 * that order to LockScreenTransformerLayer.runDeferredTransform.
 */
package com.miui.keyguard.editor.view

import com.miui.keyguard.editor.edit.base.BaseTemplateView

class LockScreenTransformerLayerExternalSyntheticLambda0(
    private val view: BaseTemplateView,
    private val layer: LockScreenTransformerLayer,
    private val timeA: Long,
    private val timeB: Long,
    private val timeC: Long
) : Runnable {
    override fun run() {
        LockScreenTransformerLayer.runDeferredTransform(view, layer, timeA, timeB, timeC)
    }
}
