/*
 * Entry animations for flip-linkage clock views. animate slides a container from translationY 300
 * to 0 with a Folme tween and, at the same time, fades it from alpha 0 to 1 with View.animate. The
 * caller's listener is attached only to the fade, so its callbacks follow the alpha animation and
 * not the slide. alphaDelayAnimationForPets is a separate fade that starts a little later and runs
 * a little longer.
 */
package com.miui.aod.flip

import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.miui.aod.category.FlipLinkageClockCategoryInfo
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

private val aodTransEase = EaseManager.getStyle(
    -2,
    0.98f, 0.52f
)

private fun View.transAnimation(
    yFrom: Float,
    yTo: Float,
    aodAnimatorListenerAdapter: AnimatorListenerAdapter?, // 透明度动画使用的监听
    needDoAnimation: Boolean
) {
    val config = AnimConfig()
        .setEase(aodTransEase)
        .addListeners(object : TransitionListener() {
            // If the slide is cancelled, the view snaps back to its resting offset instead of
            // staying partly shifted.
            override fun onCancel(id: Any?) {
                translationY = 0f
            }
        })
    val stateFrom = AnimState("transition_from")
        .add(ViewProperty.TRANSLATION_Y, yFrom)
    val stateTo = AnimState("transition_to")
        .add(ViewProperty.TRANSLATION_Y, yTo)
    // When this is false no slide runs and translationY is left as it is, but the fade below still
    // runs.
    if (needDoAnimation) {
        Folme.useAt(this)
            .state()
            .setTo(stateFrom)
            .to(stateTo, config)
    }

    alphaDelayAnimation(aodAnimatorListenerAdapter)
}

private fun View.alphaDelayAnimation(
    aodAnimatorListenerAdapter: AnimatorListenerAdapter?,
    animationDelay: Boolean = true
) {
    alpha = 0f
    // By default the fade waits 100 ms, or starts at once when animationDelay is false, and then
    // lasts 400 ms.
    animate()
        .alpha(1f)
        .setStartDelay(if (animationDelay) 100 else 0)
        .setDuration(400)
        .setInterpolator(DecelerateInterpolator())
        .setListener(aodAnimatorListenerAdapter)
        .start()
}

fun alphaDelayAnimationForPets(
    view: View,
    animatorListenerAdapter: AnimatorListenerAdapter,
) {
    view.alpha = 0f
    view.animate()
        .alpha(1f)
        .setStartDelay(150)
        .setDuration(450)
        .setInterpolator(DecelerateInterpolator())
        .setListener(animatorListenerAdapter)
        .start()
}

fun animate(
    container: View,
    info: FlipLinkageClockCategoryInfo,
    animatorListenerAdapter: AnimatorListenerAdapter,
) {
    // The slide always runs here: the view moves up 300 px to its laid-out position while it fades
    // in.
    container.transAnimation(300f, 0f, animatorListenerAdapter, true)
}
