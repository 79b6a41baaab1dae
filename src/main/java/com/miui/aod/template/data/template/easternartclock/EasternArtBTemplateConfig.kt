/*
 * Configures the eastern_b template, which shows a back clock from the inherited currentClockBean
 * and a fore clock driven by a second ClockBean. Both beans get their values from the same
 * clockInfo in initTemplateBean. The fore view comes from initForeClock and is later shown and
 * initialised in onMiuiClockViewCreated unless dual-clock mode hides it. Colors go to both views
 * through updateClockColor. Its success flag decides whether onMiuiClockViewCreated falls back to
 * completeWithCacheColor(false).
 */
package com.miui.aod.template.data.template.easternartclock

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

/**
 * EasternArtB 模板配置类 负责处理东方艺术模板的模板配置
 *
 * @param config 模板配置
 */

class EasternArtBTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {

    /**
     * Fore-layer bean, independent of currentClockBean, filled from clockInfo in initTemplateBean.
     */
    private val foreClockBean = ClockBean("eastern_b_data")
    /**
     * Assigned only by initForeClock, so it stays null for any call before that.
     */
    private var foreMiuiClockView: MiuiClockView? = null

    override fun getClockStyleType(): String = "eastern_b"
    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // False if either view is missing, e.g. the fore view before initForeClock, which later
        // triggers the cache-color fallback.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        val clockInfo = templateConfig.clockInfo
        currentClockBean.apply {
            style = clockInfo.style
            primaryColor = clockInfo.primaryColor
            autoPrimaryColor = clockInfo.isAutoPrimaryColor
            secondaryColor = clockInfo.secondaryColor
            autoSecondaryColor = clockInfo.isAutoSecondaryColor
            blendColor = clockInfo.blendColor
            secondaryBlendColor = clockInfo.secondaryBlendColor
            clockEffect = clockInfo.clockEffect
        }
        foreClockBean.apply {
            blendColor = clockInfo.blendColor
            secondaryBlendColor = clockInfo.secondaryColor
            clockEffect = clockInfo.clockEffect
            style = clockInfo.style
            primaryColor = clockInfo.primaryColor
            autoPrimaryColor = clockInfo.isAutoPrimaryColor
            secondaryColor = clockInfo.secondaryColor
            autoSecondaryColor = clockInfo.isAutoSecondaryColor
        }
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.miui_clock_fore)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        foreMiuiClockView?.apply {
            // Dual-clock mode removes the fore layer from layout instead of leaving an empty area.
            visibility = if (!isDualClock) View.VISIBLE else View.GONE
        }
        // Initialisation needs both single-clock mode and a non-null templateConfig, so a GONE
        // view is never set up.
        if (!isDualClock && templateConfig != null) {
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Auto colors are derived from the back clock's bean under the eastern_b style type.
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    /**
     * Ids of the back and fore content layers that hold the two clock views.
     */
    override fun backContentLayerId(): Int = R.id.miui_clock_layout_back
    override fun foreContentLayerId(): Int = R.id.miui_clock_layout_fore
}
