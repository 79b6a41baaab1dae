/*
 * Folme-based view exits: startTranslateAnimation slides a view down by its own height,
 * startAlphaAnimation fades it to transparent, and both take their eased config from
 * createEaseConfig with response and damping given by the caller. An optional completion callback
 * is wrapped in a DefaultTransitionListener, and the fade can also add a caller's listener to that
 * same config.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View
import com.miui.keyguard.editor.utils.DefaultTransitionListener
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

internal fun View.startTranslateAnimation(onComplete: (() -> Unit)? = null) {
    Folme.useAt(this).state().setup("startTranslateAnimation")
        .add(ViewProperty.TRANSLATION_Y, height)
        .to("startTranslateAnimation", createEaseConfig(0.95f, 0.3f, onComplete))
}


internal fun View.startAlphaAnimation(
    onComplete: (() -> Unit)? = null,
    listener: TransitionListener? = null
) {
    val animConfig = createEaseConfig(0.95f, 0.18f, onComplete)
    listener?.let {
        animConfig.addListeners(it)
    }
    Folme.useAt(this).state().setup("startAlphaAnimation")
        .add(ViewProperty.ALPHA, 0.0f)
        .to("startAlphaAnimation", animConfig)
}

private fun createEaseConfig(response: Float, damping: Float, onComplete: (() -> Unit)?): AnimConfig {
    val config = AnimConfig().setEase(EaseManager.getStyle(-2, response, damping))
    if (onComplete != null) {
        config.addListeners(DefaultTransitionListener(onComplete))
    }
    return config
}
