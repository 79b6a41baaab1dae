/*
 * Shared base for the classic clock template configs: it copies clock fields from a
 * TemplateConfig's clockInfo into currentClockBean and pushes colour palettes to the single
 * miuiClockView. updateClockColor records in successUpdateClockView whether the palette reached a
 * view. onMiuiClockViewCreated reads that flag once the view exists and falls back to
 * completeWithCacheColor(false) when no palette got through. Subclasses extend each step for their
 * extra fore clock view.
 */
package com.miui.aod.template.data.template.classicclock

import android.content.Context

import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData

abstract class AbstractClassicTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {
    /**
     * Runs the parent initialisation first, then overwrites the bean's style, line and colour
     * fields; classicLine4 is not copied here, and ClassicTemplateConfig sets it itself.
     */
    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        currentClockBean.clockWeight = templateConfig.clockInfo.clockWeight
        currentClockBean.style = templateConfig.clockInfo.style
        currentClockBean.primaryColor = templateConfig.clockInfo.primaryColor
        currentClockBean.classicLine1 = templateConfig.clockInfo.classicLine1
        currentClockBean.classicLine2 = templateConfig.clockInfo.classicLine2
        currentClockBean.classicLine3 = templateConfig.clockInfo.classicLine3
        currentClockBean.classicLine5 = templateConfig.clockInfo.classicLine5
        currentClockBean.classicSignature = templateConfig.clockInfo.classicSignature
        currentClockBean.autoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
        currentClockBean.secondaryColor = templateConfig.clockInfo.secondaryColor
        currentClockBean.autoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
        currentClockBean.blendColor = templateConfig.clockInfo.blendColor
        currentClockBean.secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
        currentClockBean.clockEffect = templateConfig.clockInfo.clockEffect
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        // The flag is false if updateClockColor has not run yet or ran while miuiClockView was
        // null.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        successUpdateClockView = miuiClockView != null
    }
}
