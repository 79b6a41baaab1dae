/*
 * Configures the eastern_a template as two MiuiClockView layers: the inherited back clock, fed
 * from currentClockBean, and a fore clock with its own ClockBean. initTemplateBean copies
 * clockInfo into both beans, initForeClock finds the fore view, and onMiuiClockViewCreated shows
 * and initialises that view unless the template is dual-clock. updateClockColor gives both views
 * one palette and records in successUpdateClockView whether both were present. If they were not,
 * onMiuiClockViewCreated completes the colors from cache instead.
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
 * EasternArtClockA 模板配置类 负责处理东方艺术分钟模板的模板配置
 *
 * @param config 模板配置
 */
class EasternArtATemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {

    /**
     * Bean for the fore layer only, kept apart from currentClockBean and filled in
     * initTemplateBean.
     */
    private val foreClockBean = ClockBean("eastern_a_minute")
    /**
     * Null until initForeClock finds R.id.miui_clock_fore, and every use is null-safe, so calls
     * made earlier skip the fore layer.
     */
    private var foreMiuiClockView: MiuiClockView? = null

    override fun getClockStyleType(): String = "eastern_a"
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
        // True only when both views existed: before initForeClock runs this stays false even
        // though the back clock was recoloured.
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
            // In dual-clock mode the fore layer uses GONE, so it takes no space.
            visibility = if (!isDualClock) View.VISIBLE else View.GONE
        }
        // A hidden fore view is never initialised, and nothing is initialised while templateConfig
        // is null.
        if (!isDualClock && templateConfig != null) {
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
        // Covers the case where no earlier updateClockColor reached both views.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // The picker reads only the back clock's bean, keyed by the eastern_a style type.
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun backContentLayerId(): Int = R.id.miui_clock_layout_back
    override fun foreContentLayerId(): Int = R.id.miui_clock_layout_fore
}
