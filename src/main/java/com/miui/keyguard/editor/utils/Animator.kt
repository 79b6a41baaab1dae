/*
 * Top-level animation helpers built on Folme: a scale-down for a template view, a slide-in and
 * slide-out for popups along translationY, and an alpha fade with a completion callback. Each
 * builds an AnimConfig whose ease comes from EaseManager.getStyle with -2 as its first argument,
 * then animates the view's Folme state. The popup pair works as mirrors: one moves from an offset
 * of height plus bottomMargin to zero, the other back out.
 */
package com.miui.keyguard.editor.utils

import android.util.Log
import android.view.View
import com.miui.keyguard.editor.R
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

fun animateOutFullScreen(templateView: View, radius: Float) {
    // The target scale comes from a dimension resource, applied equally to X and Y.
    val scale = templateView.resources.getFloat(R.dimen.kg_template_view_scale)
    Folme.useAt(templateView)
        .state()
        .setup("exitFullScreen")
        .add(ViewProperty.SCALE_X, scale)
        .add(ViewProperty.SCALE_Y, scale)
        .to(
            "exitFullScreen",
            AnimConfig().addListeners(
                TemplateRadiusAnimationListener(
                    templateView,
                    radius,
                    true,
                    ViewProperty.SCALE_X.name
                )
            ).setEase(
                EaseManager.getStyle(
                    -2,
                    1.0f,
                    0.35f,
                )
            )
        )
}

fun showPopup(target: View, bottomMargin: Int = 0, listener: TransitionListener? = null) {
    Log.i("showPopup", " showPopup target=$target bottomMargin=$bottomMargin")
    // Alpha is forced to 1 first so a popup faded out earlier appears during the slide.
    target.alpha = 1f
    val config = AnimConfig()
    config.setEase(EaseManager.getStyle(-2, 0.90F, 0.38f))
    listener?.let {
        config.addListeners(it)
    }
    // The start offset is height plus margin: a 400px view with bottomMargin 24 starts 424px down
    // and slides to 0.
    val fromState = AnimState("popupWithAnimation_open_height_from")
        .add(ViewProperty.TRANSLATION_Y, target.height + bottomMargin)
    val toState = AnimState("popupWithAnimation_open_height_to")
        .add(ViewProperty.TRANSLATION_Y, 0f)
    // setTo places the view at fromState before to() animates toward toState.
    Folme.useAt(target)
        .state()
        .setTo(fromState)
        .to(
            toState,
            config
        )
}

/**
 * Reverse of showPopup; the listener must be passed explicitly, and alpha is left unchanged.
 */
fun dismissPopup(target: View, bottomMargin: Int, listener: TransitionListener?) {
    Log.i("dismissPopup", " showPopup target=$target bottomMargin=$bottomMargin")
    val config = AnimConfig()
    config.setEase(EaseManager.getStyle(-2, 0.90F, 0.38f))
    listener?.let {
        config.addListeners(it)
    }
    val fromState = AnimState("popupWithAnimation_open_height_from")
        .add(ViewProperty.TRANSLATION_Y, 0)
    val toState = AnimState("popupWithAnimation_open_height_to")
        .add(ViewProperty.TRANSLATION_Y, target.height + bottomMargin)
    Folme.useAt(target)
        .state()
        .setTo(fromState)
        .to(toState, config)
}

/**
 * Fades this view to alpha; the two ease values default to 0.95 and 0.35 and go to getStyle after
 * -2.
 */
fun View.alphaTo(
    alpha: Float,
    easeFirst: Float = 0.95f,
    easeSecond: Float = 0.35f,
    callback: (() -> Unit)? = null
) {
    Folme.useAt(this)
        .state()
        .setup("alphaToTargetValue")
        .add(ViewProperty.ALPHA, alpha)
        .to(
            "alphaToTargetValue",
            AnimConfig().setEase(
                EaseManager.getStyle(
                    -2,
                    easeFirst,
                    easeSecond,
                )
            ).addListeners(
                object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        super.onComplete(toTag)
                        callback?.invoke()
                    }

                    // Cancellation also runs the callback, so an interrupted fade still triggers
                    // the caller's follow-up.
                    override fun onCancel(toTag: Any?) {
                        super.onCancel(toTag)
                        callback?.invoke()
                    }
                })
        )

}
