/*
 * Sets up a two-layer clock template whose front view also shows three signature text lines.
 * initTemplateBean copies the clock info into both beans and adds the signature lines to the front
 * bean only. onMiuiClockViewCreated shows the front view outside dual-clock mode, initialises it,
 * and writes each line into its matching text area. updateClockColor paints both views and flags
 * success only when both exist; otherwise the cached colour is used after the views are created.
 */
package com.miui.aod.template.data.template.padclock

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.aod.R
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.EffectsTemplateConfig
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker

class PadATemplateConfig(config: TemplateConfig, context: Context, templateView: FullAodTemplateView) :
    EffectsTemplateConfig(config, context, templateView) {
    /**
     * Null until initForeClock finds the view. All calls on it are null-safe, so a missing view
     * skips the front-layer steps.
     */
    private var foreMiuiClockView: MiuiClockView? = null
    /**
     * Carries the front view's colours plus signatureLine1 to signatureLine3.
     */
    private val foreClockBean: ClockBean = ClockBean("pad_exclusive_a_signature")

    override fun getClockStyleType(): String {
        return "pad_exclusive_a"
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // For example, with the main view present but the front view still null, this becomes
        // false and onMiuiClockViewCreated later calls completeWithCacheColor.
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

        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect

        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor

        // Only the front bean gets the signature lines; currentClockBean never receives them.
        foreClockBean.signatureLine1 = clockInfo.signatureLine1
        foreClockBean.signatureLine2 = clockInfo.signatureLine2
        foreClockBean.signatureLine3 = clockInfo.signatureLine3
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_miui_clock_view)
    }

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        // Visible only when isDualClock on the front view is exactly false.
        foreMiuiClockView?.visibility = if (foreMiuiClockView?.isDualClock == false) View.VISIBLE else View.GONE
        // Everything in this block, including the signature text, is skipped in dual-clock mode.
        if (!isDualClock) {
            // Initialisation is skipped without a template config, but the text areas below are
            // still filled.
            if (templateConfig != null){
                foreMiuiClockView?.init(foreClockBean, 32, false)
            }
            // Runs after init so the texts are set on whatever views init produced. Each area is
            // skipped when getIClockView returns null, and each found view is cast to TextView.
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA)?.let {
                (it as TextView).text = foreClockBean.signatureLine1
            }
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA2)?.let {
                (it as TextView).text = foreClockBean.signatureLine2
            }
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA3)?.let {
                (it as TextView).text = foreClockBean.signatureLine3
            }
        }
        // Comes last so a colour update that missed a view falls back to the cached colour.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // Only currentClockBean feeds auto colour selection.
        return AutoColorPicker(context, this.getClockStyleType(), currentClockBean)
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
