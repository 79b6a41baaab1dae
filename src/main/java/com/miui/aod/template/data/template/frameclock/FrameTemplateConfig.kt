/*
 * Sets up the clock template of style type "smart_frame" on top of EffectsTemplateConfig.
 * initTemplateBean copies the saved clock settings into currentClockBean. createAutoColorPicker
 * passes that style and the template config to a frame-specific picker. updateClockColor applies a
 * picked palette to miuiClockView. After a pick completes, the clock info is refreshed only while
 * the primary color is automatic.
 */
package com.miui.aod.template.data.template.frameclock

import android.content.Context

import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.SmartFrameAutoColorPicker

class FrameTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {

    override fun getClockStyleType(): String {
        return "smart_frame"
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun onColorPickComplete(colorData: ColorData, cache: Boolean) {
        super.onColorPickComplete(colorData, cache)
        // With a manual primary color the clock info stays as it is; only isAutoPrimaryColor true
        // leads to onClockInfoUpdate, after the base class has handled the pick.
        if (currentClockBean.isAutoPrimaryColor) {
            onClockInfoUpdate()
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return SmartFrameAutoColorPicker(context, getClockStyleType(), templateConfig)
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        currentClockBean.apply {
            style = templateConfig.clockInfo.style
            primaryColor = templateConfig.clockInfo.primaryColor
            isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
            secondaryColor = templateConfig.clockInfo.secondaryColor
            isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
            blendColor = templateConfig.clockInfo.blendColor
            secondaryBlendColor =
                templateConfig.clockInfo.secondaryBlendColor
            clockEffect = templateConfig.clockInfo.clockEffect
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        // The palette call passes randomColorType and a fixed false. With no clock view the call
        // is skipped and successUpdateClockView becomes false, so a pick made before the clock
        // view exists reports failure.
        miuiClockView?.setClockPalette(
            colorData.randomColorType, false, colorData.clockPalette
        )
        if (miuiClockView == null) {
            successUpdateClockView = false
            return
        }
        successUpdateClockView = true
    }

}
