/*
 * Fades and shrinks the delete button of a history template page in or out as the pager moves.
 * transformPage reads the holder stored under the kg_template_holder tag. It acts only when that
 * holder is a TemplateHistoryViewHolder whose delete button is visible. It then starts the show
 * animation on the page resting at the centre and the hide animation on pages resting one slot to
 * either side.
 */
package com.miui.keyguard.editor.settings

import android.util.Log
import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.view.viewpager2.ViewPager2
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

class SettingsPagerDeleteAnimTransformer : ViewPager2.PageTransformer {
    companion object {
        /**
         * The alpha and scale show eases differ only in their second argument (1f against 0.8f),
         * and hideEase uses the same arguments as showAlphaEase.
         */
        private val showAlphaEase = EaseManager.getStyle(-2, 1f, 0.35f)
        private val showScaleEase = EaseManager.getStyle(-2, 0.8f, 0.35f)
        private val hideEase = EaseManager.getStyle(-2, 1f, 0.35f)
    }

    override fun transformPage(page: View, position: Float) {
        val holder = page.getTag(R.id.kg_template_holder)
        if (holder !is TemplateHistoryViewHolder) return
        val deleteTemplateButton = holder.deleteTemplateButton
        if (deleteTemplateButton.visibility != View.VISIBLE) {
            return
        }
        // Only these exact positions match, so pages in mid-swipe are left alone. The alpha checks
        // stop a button that is already at its end value from restarting its animation on every
        // transform call.
        when (position) {
            -1f, 1f -> {
                if (deleteTemplateButton.alpha > 0f) {
                    hideDeleteButtonAnim(deleteTemplateButton)
                }
            }

            0f -> {
                if (deleteTemplateButton.alpha < 1f) {
                    showDeleteButtonAnim(deleteTemplateButton)
                }
            }
        }
    }

    private fun showDeleteButtonAnim(view: View) {
        Log.d("SettingsPagerDeleteAnimTransformer", "Showing delete : $view")

        // Alpha and scale run as two separate Folme transitions so each can use its own ease. Each
        // setTo first puts the view at the start value, so a show always begins from alpha 0 and
        // scale 0.8 whatever the button showed before.
        val rvAlpha0 = AnimState().add(ViewProperty.ALPHA, 0f)
        val rvAlpha1 = AnimState().add(ViewProperty.ALPHA, 1f)
        Folme.useAt(view).state().setEase(showAlphaEase).setTo(rvAlpha0).to(rvAlpha1, null as AnimConfig?)

        val rvScale0 =
            AnimState().add(ViewProperty.SCALE_X, 0.8f).add(ViewProperty.SCALE_Y, 0.8f)
        val rvScale1 = AnimState().add(ViewProperty.SCALE_X, 1f).add(ViewProperty.SCALE_Y, 1f)
        Folme.useAt(view).state().setEase(showScaleEase).setTo(rvScale0).to(rvScale1, null as AnimConfig?)
    }

    private fun hideDeleteButtonAnim(view: View) {
        Log.d("SettingsPagerDeleteAnimTransformer", "Hiding delete : $view")

        // Hide runs as one transition under one ease, going from fully opaque at full size to
        // transparent at 0.8 scale.
        val rvAlpha0 = AnimState().add(ViewProperty.ALPHA, 1f)
            .add(ViewProperty.SCALE_X, 1f).add(ViewProperty.SCALE_Y, 1f)
        val rvAlpha1 = AnimState().add(ViewProperty.ALPHA, 0f)
            .add(ViewProperty.SCALE_X, 0.8f).add(ViewProperty.SCALE_Y, 0.8f)
        Folme.useAt(view).state().setEase(hideEase).setTo(rvAlpha0).to(rvAlpha1, null as AnimConfig?)
    }
}
