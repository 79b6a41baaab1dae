/*
 * Sets up a two-layer clock template whose front ClockBean copies the main clock's style, colours
 * and effect. initTemplateBean fills both beans and initForeClock looks up the front view.
 * onMiuiClockViewCreated shows and initialises that view outside dual-clock mode. A colour update
 * counts as complete only when both views existed; otherwise the cached colour is used once the
 * views are created. Unlike the A variant, no blur container is shared between the views.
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

class OversizeBTemplateConfig(config: TemplateConfig, context: Context, templateView: FullAodTemplateView) :
    EffectsTemplateConfig(config, context, templateView) {
    /**
     * Null until initForeClock runs or if the id is missing. While it is null, updateClockColor
     * reports failure.
     */
    private var foreMiuiClockView: MiuiClockView? = null
    /**
     * Holds settings for the front view only. The main view uses currentClockBean.
     */
    private val foreClockBean: ClockBean = ClockBean("oversize_b_hour")

    override fun getClockStyleType(): String {
        return "oversize_b"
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

        // Field order differs from the main bean, but the same eight fields are copied, so both
        // beans end up identical apart from their constructor name.
        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect

        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // False when either view is missing, for example when the colour arrives before the views
        // exist. That makes onMiuiClockViewCreated fall back to completeWithCacheColor.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_miui_clock_view)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        // Shown only when the front view reports isDualClock as exactly false. A null view leaves
        // the visibility unset.
        foreMiuiClockView?.visibility = if (foreMiuiClockView?.isDualClock == false) View.VISIBLE else View.GONE
        // Needs both single-clock mode and a non-null templateConfig before foreClockBean is
        // applied.
        if (!isDualClock && templateConfig != null){
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
        // Checked after the front clock is initialised so that a missed colour update is caught.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Builds the picker from currentClockBean alone.
        return AutoColorPicker(context, this.getClockStyleType(), currentClockBean)
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
