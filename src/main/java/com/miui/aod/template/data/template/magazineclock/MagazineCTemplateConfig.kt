/*
 * Sets up the "magazine_c" clock, which shows a second MiuiClockView for the date beside the main
 * clock. initTemplateBean fills currentClockBean and a separate date bean from clockInfo.
 * onMiuiClockViewCreated finds and initializes the date view. updateClockColor applies one palette
 * to both views. The date view exists only after onMiuiClockViewCreated, so a color update made
 * before then counts as failed, and onMiuiClockViewCreated then calls completeWithCacheColor.
 */
package com.miui.aod.template.data.template.magazineclock

import android.content.Context
import android.view.View

import com.miui.aod.R
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineCAutoColorPicker

class MagazineCTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : EffectsTemplateConfig(config, context, templateView) {
    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }

    override fun getClockStyleType(): String {
        return "magazine_c"
    }

    /**
     * Stays null until onMiuiClockViewCreated looks it up from templateView.
     */
    private var dateView: MiuiClockView? = null
    /**
     * Holds only the date view's primary and blend colors and its effect; initTemplateBean gives
     * it no style and no secondary colors.
     */
    private val currentDateClockBean = ClockBean("magazine_c_date_only")

    override fun updateClockColor(colorData: ColorData) {
        // Both views get the same dark-area flag and palette, with a fixed 0 as the first
        // argument.
        miuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea, colorData.clockPalette
        )
        dateView?.setClockPalette(
            0,
            colorData.darkClockArea, colorData.clockPalette
        )
        // Success needs both views. For example, a main clock that is present with no date view
        // yet gives false.
        if (miuiClockView == null || dateView == null) {
            successUpdateClockView = false
            return
        }
        successUpdateClockView = true
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return MagazineCAutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        templateConfig.clockInfo.let {
            currentClockBean.style = it.style
            currentClockBean.primaryColor = it.primaryColor
            currentClockBean.isAutoPrimaryColor = it.isAutoPrimaryColor
            currentClockBean.secondaryColor = it.secondaryColor
            currentClockBean.isAutoSecondaryColor = it.isAutoSecondaryColor
            currentClockBean.blendColor = it.blendColor
            currentClockBean.secondaryBlendColor = it.secondaryBlendColor
            currentClockBean.clockEffect = it.clockEffect

            currentDateClockBean.primaryColor = it.primaryColor
            currentDateClockBean.isAutoPrimaryColor = it.isAutoPrimaryColor
            currentDateClockBean.blendColor = it.blendColor
            currentDateClockBean.clockEffect = it.clockEffect
        }
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        val view = templateView.findViewById<MiuiClockView>(R.id.magazine_c_date_view)!!
        // Visibility follows the date view's own dual-clock state
        view.visibility = if (view.isDualClock) View.GONE else View.VISIBLE
        dateView = view
        // The date bean is applied and the style-based visibility is set only outside dual-clock
        // mode and when a config exists. Otherwise the visibility set from the view's own flag
        // stays in place.
        if (!isDualClock && templateConfig != null) {
            dateView?.init(currentDateClockBean, false)
            updateDateViewVisible()
        }

        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    // The separate date view is hidden for clock style 5
    private fun updateDateViewVisible() {
        dateView?.visibility = if (currentClockBean.style != 5)
            View.VISIBLE else View.GONE
    }

}
