/*
 * Configures a two-clock always-on-display template: the inherited miuiClockView plus a fore clock
 * view found in initForeClock, both kept on the same settings. initTemplateBean copies the saved
 * clockInfo into currentClockBean and foreClockBean. updateClockColor pushes one palette to both
 * views. onMiuiClockViewCreated initialises the fore view and falls back to
 * completeWithCacheColor(false) when colouring has not reached both views.
 */
package com.miui.aod.template.data.template.padclock

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.miui.aod.R
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker

class PadCTemplateConfig(config: TemplateConfig, context: Context, templateView: FullAodTemplateView) :
    EffectsTemplateConfig(config, context, templateView) {

    override fun getClockStyleType(): String {
        return "pad_exclusive_c"
    }

    /**
     * Null until initForeClock finds it; every use is null-safe, so fore-clock steps are skipped
     * while it is missing.
     */
    private var foreMiuiClockView: MiuiClockView? = null

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea,
            colorData.clockPalette
        )
        foreMiuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea,
            colorData.clockPalette
        )
        // True only when both views received the palette; if either was null,
        // onMiuiClockViewCreated retries through completeWithCacheColor(false).
        successUpdateClockView = (miuiClockView != null && foreMiuiClockView != null)
    }

    /**
     * Settings holder for the fore clock, filled in initTemplateBean and passed to
     * foreMiuiClockView.init.
     */
    private val foreClockBean = ClockBean("pad_exclusive_c_minute")

    /**
     * Both beans get the same style, colours, auto-colour flags, blend colours and effect, so the
     * two views render alike; super runs first, so these assignments overwrite whatever it set on
     * currentClockBean.
     */
    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        templateConfig.clockInfo.apply {
            currentClockBean.style = style
            currentClockBean.primaryColor = primaryColor
            currentClockBean.isAutoPrimaryColor = isAutoPrimaryColor
            currentClockBean.secondaryColor = secondaryColor
            currentClockBean.isAutoSecondaryColor = isAutoSecondaryColor
            currentClockBean.blendColor = blendColor
            currentClockBean.secondaryBlendColor = secondaryBlendColor
            currentClockBean.clockEffect = clockEffect

            foreClockBean.blendColor = blendColor
            foreClockBean.secondaryBlendColor = secondaryBlendColor
            foreClockBean.clockEffect = clockEffect
            foreClockBean.style = style
            foreClockBean.primaryColor = primaryColor
            foreClockBean.isAutoPrimaryColor = isAutoPrimaryColor
            foreClockBean.secondaryColor = secondaryColor
            foreClockBean.isAutoSecondaryColor = isAutoSecondaryColor
        }
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.miui_clock_fore)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()

        // The fore clock is hidden when it shows the dual clock itself
        foreMiuiClockView?.let {
            it.visibility = if (it.isDualClock) View.GONE else View.VISIBLE
        }

        // The fore clock is initialised only when this template is not in dual-clock mode and a
        // template config is present.
        if (!isDualClock) templateConfig?.let {
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }

        if(!successUpdateClockView){
            completeWithCacheColor(false)
        }
    }

    /**
     * Auto colours are computed from currentClockBean only; foreClockBean is not passed.
     */
    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
