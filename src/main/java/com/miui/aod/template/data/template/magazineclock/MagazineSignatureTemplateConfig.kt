/*
 * Base for the "magazine_a" and "magazine_b" configs, adding a signature text view beside the
 * clock. initTemplateBean copies the saved signature and clock settings into currentSignatureInfo
 * and currentClockBean. onMiuiClockViewCreated binds the signature view; in dual-clock mode it
 * hides the signature and moves the clock into the back layer. updateClockColor colors both views.
 * Color setup counts as done only when both the clock and the signature were updated; otherwise
 * the cached color is applied once the views exist.
 */
package com.miui.aod.template.data.template.magazineclock

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.miui.aod.R
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.lockscreeninfo.LockScreenInfoLayout
import com.miui.lockscreeninfo.model.ModelFactory
import com.miui.lockscreeninfo.model.SignatureInfo

abstract class MagazineSignatureTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {
    /**
     * Built during base construction, before subclass properties are set, so a getClockStyleType
     * override must not read subclass state; the shown overrides return literals.
     */
    protected val currentSignatureInfo: SignatureInfo = ModelFactory.createModel(getClockStyleType())
    private var signatureView: LockScreenInfoLayout? = null

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Without saved signature info, the model keeps what ModelFactory created, and display
        // type 32 is not set.
        templateConfig.signatureInfo?.let {
            currentSignatureInfo.setContent(it.content)
            currentSignatureInfo.setAlignment(it.alignment)
            currentSignatureInfo.setPrimaryColor(it.primaryColor)
            currentSignatureInfo.setAutoPrimaryColor(it.isAutoPrimaryColor)
            currentSignatureInfo.setTextsize(it.textSize)
            currentSignatureInfo.setLetterSpaceValue(it.letterSpaceValue)
            currentSignatureInfo.setLineSpaceValue(it.lineSpaceValue)
            currentSignatureInfo.setTemplateFontType(it.templateFontType)
            currentSignatureInfo.setBlendColor(it.blendColor)
            currentSignatureInfo.setClockEffect(it.clockEffect)
            currentSignatureInfo.setDisplayType(32)
        }

        currentClockBean.let {
            it.style = templateConfig.clockInfo.style
            it.primaryColor = templateConfig.clockInfo.primaryColor
            it.isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
            it.secondaryColor = templateConfig.clockInfo.secondaryColor
            it.isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
            it.blendColor = templateConfig.clockInfo.blendColor
            it.secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
            it.clockEffect = templateConfig.clockInfo.clockEffect
        }
    }

    /**
     * Starts false and only updateClockColor sets it. If no color update has run by the end of
     * onMiuiClockViewCreated, the cached color is applied.
     */
    private var updateSignatureSuccess = false

    override fun onMiuiClockViewCreated() {
        val signatureView = templateView.findViewById<LockScreenInfoLayout>(R.id.signature_view)
        signatureView?.run {
            if (!isDualClock) {
                if (templateConfig != null) {
                    signatureView.setModel(currentSignatureInfo)
                }
            } else {
                signatureView.visibility = View.GONE
            }
        }

        // Stored before the super call, so updateClockColor finds the signature view if it runs
        // during super.
        this.signatureView = signatureView
        super.onMiuiClockViewCreated()

        val miuiClockView = miuiClockView ?: return
        // In dual-clock mode the clock is moved into the back content layer
        if (isDualClock) {
            val parent = miuiClockView.parent as ViewGroup
            parent.removeView(miuiClockView)
            // The re-add is posted to the view's queue, so the clock stays detached until it runs.
            // If getBackContentLayer returns null, the clock is not re-added.
            templateView.post {
                (getBackContentLayer() as ViewGroup?)?.addView(miuiClockView)
            }
        }
        if (!successUpdateClockView || !updateSignatureSuccess) {
            completeWithCacheColor(false)
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea, colorData.clockPalette
        )
        signatureView?.setClockPalette(
            colorData.darkSignatureArea,colorData.signaturePalette
        )
        // Each flag records only whether its view existed at this call.
        successUpdateClockView = miuiClockView != null
        updateSignatureSuccess = signatureView != null
    }

}
