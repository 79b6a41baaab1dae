/*
 * Configures a single-clock always-on-display template for the "rhombus" style on top of
 * EffectsTemplateConfig. initTemplateBean copies the saved clockInfo into currentClockBean,
 * including the separate hour/minute colour flag. updateClockColor applies the palette, the dark
 * info-text colour and updateSvgColor to miuiClockView. onMiuiClockViewCreated falls back to
 * completeWithCacheColor(false) when no colour update has reached the view.
 */
package com.miui.aod.template.data.template.rhombusclock

import android.content.Context
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.aod.template.updateSvgColor
import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.RhombusAutoColorPicker

class RhombusTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {

    override fun getClockStyleType(): String {
        return "rhombus"
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        currentClockBean.apply {
            style = templateConfig.clockInfo.style
            primaryColor = templateConfig.clockInfo.primaryColor
            secondaryColor = templateConfig.clockInfo.secondaryColor
            isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
            isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
            isDiffHourMinuteColor = templateConfig.clockInfo.isDiffHourMinuteColor
            blendColor = templateConfig.clockInfo.blendColor
            secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
            clockEffect = templateConfig.clockInfo.clockEffect
        }
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        if (successUpdateClockView.not()) {
            completeWithCacheColor(false)
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.let {
            it.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        }

        miuiClockView?.let {
            it.setInfoTextColorDark(colorData.darkInfoText)
        }

        // False means the view was null and nothing was coloured, which makes
        // onMiuiClockViewCreated fall back to cached colours.
        successUpdateClockView = (miuiClockView != null)

        miuiClockView?.updateSvgColor()
    }

    /**
     * Uses RhombusAutoColorPicker, built from the same style type and currentClockBean, instead of
     * the plain AutoColorPicker.
     */
    override fun createAutoColorPicker(): AutoColorPicker {
        return RhombusAutoColorPicker(
            context,
            getClockStyleType(),
            currentClockBean
        )
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }
}
