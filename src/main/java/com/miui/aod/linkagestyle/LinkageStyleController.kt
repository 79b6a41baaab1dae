/*
 * Entry animations for the linkage clock styles, built on Folme and ViewPropertyAnimator. The two
 * translation methods build a translation-Y move from orgY to endY with different ease curves, the
 * rhombus one delayed 100 ms. The move runs only when enableRhombusTransition is true, but the
 * shared fade-in starts in every case. getStartY supplies the starting offset for each clock
 * template.
 */
package com.miui.aod.linkagestyle

import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.miui.aod.R
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

object LinkageStyleController {

    private val aodRhombusTransEase: EaseManager.EaseStyle = EaseManager.getStyle(-2, 1.0f, 0.43f)
    private val aodTransEase: EaseManager.EaseStyle = EaseManager.getStyle(-2, 0.98f, 0.52f)

    fun aodLinkageTransAnimation(
        view: View,
        orgY: Float,
        endY: Float,
        animatorListenerAdapter: AnimatorListenerAdapter,
        enableRhombusTransition: Boolean
    ) {
        val config = AnimConfig()
            .setEase(aodTransEase)
            .addListeners(LinkageTransTranslateListener(view))
        val transitionFrom = AnimState("transition_from")
            .add(ViewProperty.TRANSLATION_Y, orgY)
        val transitionTo = AnimState("transition_to")
            .add(ViewProperty.TRANSLATION_Y, endY)

        if (enableRhombusTransition) {
            // setTo places the view at orgY without animating before the move to endY starts; if
            // the move is cancelled, the listener resets translationY to 0.
            Folme.useAt(view).state().setTo(transitionFrom).to(transitionTo, config)
        }
        // The fade runs even when the translation is skipped, so the adapter still receives the
        // fade's callbacks.
        aodLinkageAlphaDelayAnimation(view, animatorListenerAdapter)
    }

    fun aodRhombusTransAnimation(
        view: View,
        orgY: Float,
        endY: Float,
        animatorListenerAdapter: AnimatorListenerAdapter,
        enableRhombusTransition: Boolean
    ) {
        val config = AnimConfig()
            .setEase(aodRhombusTransEase)
            .addListeners(RhombusTransTranslateListener(view))
            .setDelay(100L)
        val transitionFrom = AnimState("transition_from")
            .add(ViewProperty.TRANSLATION_Y, orgY)
        val transitionTo = AnimState("transition_to")
            .add(ViewProperty.TRANSLATION_Y, endY)

        if (enableRhombusTransition) {
            Folme.useAt(view).state().setTo(transitionFrom).to(transitionTo, config)
        }
        aodLinkageAlphaDelayAnimation(view, animatorListenerAdapter)
    }

    @JvmOverloads
    fun aodLinkageAlphaDelayAnimation(
        view: View,
        animatorListenerAdapter: AnimatorListenerAdapter,
        start: Long = 100L
    ) {
        // Alpha is forced to 0 first so the fade always starts from transparent. Example: with the
        // default start delay, the view is fully opaque 500 ms after the call.
        view.alpha = 0.0f
        view.animate().alpha(1.0f)
            .setStartDelay(start)
            .setDuration(400L)
            .setInterpolator(DecelerateInterpolator())
            .setListener(animatorListenerAdapter)
            .start()
    }

    fun getStartY(context: Context, clockTemplateId: String, index: Int): Int {
        // Order matters: any id containing classic matches before the magazine ids. magazine_c
        // gets its offset only for index 5, and every other case returns 0.
        return when {
            clockTemplateId.contains("classic") -> context.resources.getDimensionPixelSize(R.dimen.linkagestyle_land_translateY_rhombus_start)
            clockTemplateId == "magazine_a" -> context.resources.getDimensionPixelSize(R.dimen.linkagestyle_land_translateY_magazine_a_start)
            clockTemplateId == "magazine_b" -> context.resources.getDimensionPixelSize(R.dimen.linkagestyle_land_translateY_magazine_b_start)
            clockTemplateId == "magazine_c" -> {
                if (index == 5) context.resources.getDimensionPixelSize(R.dimen.linkagestyle_land_translateY_magazine_c_start)
                else 0
            }
            else -> 0
        }
    }
}
