/*
 * Sets up a clock template that layers a second clock view over the main one and fills two
 * ClockBean objects from the same clock info. initTemplateBean fills both beans and initForeClock
 * finds the front view. onMiuiClockViewCreated then shows and initialises the front view unless
 * the template is in dual-clock mode. updateClockColor paints both views and records whether both
 * existed; if either was missing, the view-created callback falls back to the cached colour.
 */
package com.miui.aod.template.data.template.oversizeclock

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

class OversizeATemplateConfig(config: TemplateConfig, context: Context, templateView: FullAodTemplateView) :
    EffectsTemplateConfig(config, context, templateView) {
    /**
     * Stays null until initForeClock finds the view. While it is null, colour updates count as
     * incomplete.
     */
    private var foreMiuiClockView: MiuiClockView? = null
    /**
     * Separate bean for the front view. initTemplateBean gives it the same style, colours, blend
     * colours and effect as currentClockBean.
     */
    private val foreClockBean: ClockBean = ClockBean("oversize_a_minute")

    override fun getClockStyleType(): String {
        return "oversize_a"
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // True only when both views exist. For example, a colour that arrives before initForeClock
        // has run leaves this false, so onMiuiClockViewCreated later calls completeWithCacheColor.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        val clockInfo = templateConfig.clockInfo
        currentClockBean.style = clockInfo.style
        currentClockBean.primaryColor = clockInfo.primaryColor
        currentClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        currentClockBean.secondaryColor = clockInfo.secondaryColor
        currentClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
        currentClockBean.blendColor = clockInfo.blendColor
        currentClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        currentClockBean.clockEffect = clockInfo.clockEffect

        // Same eight fields as above, so both views start from identical colour settings.
        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect
    }

    override fun initForeClock(templateView: FrameLayout) {
        // findViewById returns null if the id is absent, which keeps the front clock hidden and
        // colour updates marked incomplete.
        foreMiuiClockView = templateView.findViewById(R.id.fore_miui_clock_view)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        // The view is visible only when the front view reports isDualClock as exactly false; true
        // hides it. On a null view the safe call skips the assignment.
        foreMiuiClockView?.visibility = if (foreMiuiClockView?.isDualClock == false) View.VISIBLE else View.GONE
        // Gives the front view the main clock's blur container so both share one.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.backgroundBlurContainer)
        // The front clock is initialised with foreClockBean only outside dual-clock mode and once
        // a template config exists.
        if (!isDualClock && templateConfig != null){
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
        // Runs after the front view is set up and falls back to the cached colour when the last
        // updateClockColor missed a view.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Auto colours are derived from currentClockBean only; foreClockBean is not passed.
        return AutoColorPicker(context, this.getClockStyleType(), currentClockBean)
    }

    /**
     * The same fixed layer ids are returned by every template in these files.
     */
    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
