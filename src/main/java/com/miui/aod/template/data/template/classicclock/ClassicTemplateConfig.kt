/*
 * Classic clock config that, besides the back and fore clock views, reaches into the back clock's
 * sub-views to give them a common top margin. initTemplateBean fills currentClockBean and a
 * reduced foreClockBean from clockInfo, then applies preset health and weather JSON from
 * extraParameters and may clear classicLine1. When the clock view is created, the sub-views are
 * looked up by ClockViewType and spaced, and the fore clock is shown and initialised unless it is
 * a dual clock. No completeWithCacheColor fallback follows the fore clock init here; only the one
 * inside the base class runs.
 */
package com.miui.aod.template.data.template.classicclock

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.miui.aod.template.FullAodTemplateView
import com.miui.clock.MiuiClockView
import com.miui.clock.MiuiTextGlassView
import com.miui.clock.classic.ClassicContentAreaView
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil

import miuix.mgl.R

class ClassicTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : AbstractClassicTemplateConfig(config, context, templateView) {
    private val foreClockBean = ClockBean("classic_signature")

    /**
     * Sub-views of miuiClockView, looked up in onMiuiClockViewCreated; because of the as? casts,
     * each is null when the clock view is missing or returns a view of another type.
     */
    private var textAreaView: ClassicTextAreaView? = null
    private var timeAreaView: MiuiTextGlassView? = null
    private var contentAreaView1: ClassicContentAreaView? = null
    private var contentAreaView2: ClassicContentAreaView? = null
    private var signatureAreaView: EditText? = null
    private var line3: View? = null
    private var line4: View? = null
    private var foreMiuiClockView: MiuiClockView? = null

    override fun onMiuiClockViewCreated() {
        super.onMiuiClockViewCreated()
        textAreaView = miuiClockView?.getIClockView(ClockViewType.TEXT_AREA) as? ClassicTextAreaView
        timeAreaView = miuiClockView?.getIClockView(ClockViewType.TIME_AREA) as? MiuiTextGlassView
        contentAreaView1 =
            miuiClockView?.getIClockView(ClockViewType.CONTENT_AREA1) as? ClassicContentAreaView
        contentAreaView2 =
            miuiClockView?.getIClockView(ClockViewType.CONTENT_AREA2) as? ClassicContentAreaView
        signatureAreaView =
            miuiClockView?.getIClockView(ClockViewType.SIGNATURE_AREA) as? EditText
        line3 = clock?.findViewById(R.id.line3)
        line4 = clock?.findViewById(com.miui.aod.R.id.line4)

        // Only the time area, both content areas and the signature area get the margin; the text
        // area keeps its layout.
        setViewsMargin(
            timeAreaView,
            contentAreaView1,
            contentAreaView2,
            signatureAreaView
        )
        foreMiuiClockView?.let {
            it.visibility = if (it.isDualClock()) View.GONE else View.VISIBLE
        }
        if (!isDualClock && templateConfig != null) {
            foreMiuiClockView?.init(foreClockBean, 32, false)
        }
    }

    /**
     * Null entries are skipped, so a missing sub-view does not stop the others; the dimension is
     * read again for each view.
     */
    private fun setViewsMargin(vararg views: View?) {
        views.forEach {
            it?.let {
                ViewUtil.setMarginTop(it, context.resources.getDimensionPixelSize(2131165921))
            }
        }
    }

    override fun getClockStyleType() = "classic"

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        templateConfig.clockInfo.apply {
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
        // Runs after the fore bean is filled, so foreClockBean keeps the configured classicLine5
        // while currentClockBean is forced to 12; classicLine4 is set here because the base class
        // does not copy it.
        currentClockBean.classicLine3 = templateConfig.clockInfo.classicLine3
        currentClockBean.classicLine4 = templateConfig.clockInfo.classicLine4
        currentClockBean.classicLine5 = 12
        currentClockBean.classicSignature = templateConfig.clockInfo.classicSignature

        // Without extraParameters the method returns here, so the preset JSON and the classicLine1
        // check below are both skipped.
        val bundle = extraParameters ?: return
        // A null result clears any earlier preset; the log line only runs for a non-null value.
        currentClockBean.presetHealthJson = bundle.getString("health")?.apply {
            Log.i("ClassicTemplateView", "health preseted")
        }
        currentClockBean.presetWeatherJson = bundle.getString("weather")?.apply {
            Log.i("ClassicTemplateView", "weather preseted")
        }

        // Example: a classicLine1 of 11 on a device where DeviceUtil.isDataCapable is false
        // becomes 0; any other value, or a data-capable device, is kept.
        if (currentClockBean.classicLine1 == 11) {
            if (!DeviceUtil.isDataCapable(context)) {
                currentClockBean.classicLine1 = 0
            }
        }
    }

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
        foreMiuiClockView = templateView.findViewById(com.miui.aod.R.id.fore_clock_view)
    }

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624063
    }
}
