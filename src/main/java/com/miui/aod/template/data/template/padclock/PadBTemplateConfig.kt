/*
 * Sets up a clock template that uses a single clock view and has no front clock. initTemplateBean
 * copies style, colours, blend colours and effect into currentClockBean. updateClockColor paints
 * the main view and flags success when that view exists. If it did not exist yet,
 * onMiuiClockViewCreated falls back to the cached colour. The layer id methods still return the
 * same fixed values as the two-layer templates.
 */
package com.miui.aod.template.data.template.padclock

import android.content.Context
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker

class PadBTemplateConfig(config: TemplateConfig, context: Context, templateView: FullAodTemplateView) :
    EffectsTemplateConfig(config, context, templateView) {

    override fun getClockStyleType(): String {
        return "pad_exclusive_b"
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Depends only on the main view, because this template has no front clock.
        successUpdateClockView = miuiClockView != null
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Only the main bean is filled; there is no second bean to keep in step.
        val clockInfo = templateConfig.clockInfo
        currentClockBean.style = clockInfo.style
        currentClockBean.primaryColor = clockInfo.primaryColor
        currentClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        currentClockBean.secondaryColor = clockInfo.secondaryColor
        currentClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
        currentClockBean.blendColor = clockInfo.blendColor
        currentClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        currentClockBean.clockEffect = clockInfo.clockEffect
    }

    override fun onMiuiClockViewCreated() {
        // super runs first so the main view exists before the colour check below.
        super.onMiuiClockViewCreated()
        // For example, a colour that arrives before the view is created leaves this false, so the
        // cached colour is used here.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Builds the picker from this template's style type and currentClockBean.
        return AutoColorPicker(context, this.getClockStyleType(), currentClockBean)
    }

    /**
     * Returns the same fixed layer ids as the other templates, even though nothing here uses a
     * front view.
     */
    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
