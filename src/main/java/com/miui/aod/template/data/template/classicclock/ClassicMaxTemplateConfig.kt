/*
 * Classic max clock config that drives two clock views: the inherited back clock and a fore clock
 * found by initForeClock, each fed from its own ClockBean built from the same clockInfo.
 * initForeClock must run before onMiuiClockViewCreated, because it is the only place
 * foreMiuiClockView is set; while that field is null every fore-clock step is skipped. Colour
 * updates go to both views and count as successful only when both exist.
 */
package com.miui.aod.template.data.template.classicclock

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.miui.aod.R
import com.miui.aod.template.FullAodTemplateView
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker

class ClassicMaxTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : AbstractClassicTemplateConfig(config, context, templateView) {
    /**
     * Gets weight, style, line1, line5, signature and colour fields, but not line2 or line3.
     */
    private val foreClockBean = ClockBean("classic_max_minute")

    private var foreMiuiClockView: MiuiClockView? = null

    override fun getClockStyleType() = "classic_max"

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        templateConfig.clockInfo.apply {
            foreClockBean.clockWeight = clockWeight
            foreClockBean.style = style
            foreClockBean.classicLine1 = classicLine1
            foreClockBean.classicLine5 = classicLine5
            foreClockBean.classicSignature = classicSignature
            foreClockBean.primaryColor = primaryColor
            foreClockBean.autoPrimaryColor = isAutoPrimaryColor
            foreClockBean.secondaryColor = secondaryColor
            foreClockBean.autoSecondaryColor = isAutoSecondaryColor
            foreClockBean.blendColor = blendColor
            foreClockBean.secondaryBlendColor = secondaryBlendColor
            foreClockBean.clockEffect = clockEffect
        }
    }

    /**
     * The picker is built from currentClockBean only, so fore-clock fields play no part in it.
     */
    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(
            context,
            getClockStyleType(),
            currentClockBean
        )
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock_view)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        foreMiuiClockView?.let {
            it.visibility = if (it.isDualClock()) View.GONE else View.VISIBLE
        }
        // Init is skipped for dual clocks or when templateConfig is null; the visibility above
        // uses the view's own isDualClock() while this check uses the inherited isDualClock.
        if (!isDualClock && templateConfig != null) {
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
        // Checked again after the fore clock init: if updateClockColor ran while either view was
        // null, the flag is still false and completeWithCacheColor(false) is called.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
