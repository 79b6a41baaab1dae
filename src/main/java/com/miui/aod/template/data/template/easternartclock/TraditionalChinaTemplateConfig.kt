/*
 * Configures the eastern_c template with two MiuiClockView layers: the inherited back clock and a
 * fore minute clock driven by minuteDateClockBean. initTemplateBean copies every clockInfo field
 * into both beans, and here secondaryBlendColor comes from clockInfo.secondaryBlendColor for both.
 * initForeClock must run before onMiuiClockViewCreated, or the minute clock is null and is neither
 * shown nor initialised. updateClockColor sets the flag that makes onMiuiClockViewCreated use
 * cached colors when either view was missing.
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
 * 国风中式模板配置类，处理国风中式模板的配置逻辑
 *
 * @param config 模板配置
 */
class TraditionalChinaTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {
    /**
     * Bean for the fore minute clock, kept separate from currentClockBean.
     */
    private val minuteDateClockBean = ClockBean("eastern_c_minute")
    /**
     * Looked up under R.id.miui_clock_fore, the same fore id the other eastern templates use.
     */
    private var minuteClock: MiuiClockView? = null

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

        minuteDateClockBean.apply {
            blendColor = clockInfo.blendColor
            secondaryBlendColor = clockInfo.secondaryBlendColor
            clockEffect = clockInfo.clockEffect
            style = clockInfo.style
            primaryColor = clockInfo.primaryColor
            autoPrimaryColor = clockInfo.isAutoPrimaryColor
            secondaryColor = clockInfo.secondaryColor
            autoSecondaryColor = clockInfo.isAutoSecondaryColor
        }
    }

    override fun initForeClock(templateView: FrameLayout) {
        minuteClock = templateView.findViewById(R.id.miui_clock_fore)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        // Dual-clock mode hides the minute clock with GONE, so it takes no layout space.
        minuteClock?.apply {
            visibility = if (!isDualClock) View.VISIBLE else View.GONE
        }
        // Uses the two-argument init, unlike the other eastern templates, which pass 32 as well;
        // it is skipped in dual-clock mode or while templateConfig is null.
        if (!isDualClock && templateConfig != null) {
            minuteClock?.init(minuteDateClockBean, false)
        }
        // Reached when updateClockColor has not yet run with both views present.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun getClockStyleType(): String {
        return "eastern_c"
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        minuteClock?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Both views must be non-null, e.g. a call before initForeClock leaves this false.
        successUpdateClockView = miuiClockView != null && minuteClock != null
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Built from the back clock's bean only, under the eastern_c style type.
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun backContentLayerId(): Int {
        return R.id.miui_clock_layout_back
    }

    override fun foreContentLayerId(): Int {
        return R.id.miui_clock_layout_fore
    }
}
