/*
 * Builds the clock views for the always-on display from a saved lockscreen config. The entry point
 * reads the clock template id and routes it to a per-template builder. Every builder goes through
 * one shared routine, which creates a single MiuiClockView, sets its top margin, fills a ClockBean
 * from the config and applies the cached AOD palette. Per-template tweaks such as hidden date
 * rows, extra margins or rescaling then run on the returned AodClockViews, and most of them are
 * skipped when a dual clock is available. Unknown template ids use the shared routine unchanged.
 */
package com.miui.keyguard.editor.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.clock.utils.ClassicClockTimeUtils
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.ViewUtil

object AodViewFactory {

    fun create(context: Context, config: CommonConfig?): AodClockViews? {
        // Returns null when the config, its lockscreen info or its clock info is missing, so
        // callers must handle a null result, not an empty AodClockViews.
        return config?.lockscreenInfo?.clockInfo?.let { clockInfo ->
            when (clockInfo.templateId) {
                "doodle" -> createDoodleClockView(context, config.lockscreenInfo)
                "magazine_a" -> createMagazineAClockView(context, config.lockscreenInfo)
                "magazine_b" -> createMagazineBClockView(context, config.lockscreenInfo)
                "magazine_c" -> createMagazineCClockView(context, config.lockscreenInfo)
                "smart_frame" -> createSmartFrameClockView(context, config.lockscreenInfo)
                "classic_max" -> createClassicMaxClockView(context, config.lockscreenInfo)
                "classic_plus" -> createClassicPlusClockView(context, config.lockscreenInfo)
                "classic" -> createClassicClockView(context, config.lockscreenInfo)
                "rhombus" -> createRhombusClockView(context, config.lockscreenInfo)
                else -> createAodViews(context, config.lockscreenInfo)
            }
        }
    }

    private fun createRhombusClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        // The bean id is overridden with the single-clock variant, but the margin logic in the
        // shared routine still sees the config's own template id "rhombus", which falls to the
        // zero-margin branch.
        return createAodViews(context, config, clockId = "rhombus_single") { aodViews ->
            with(aodViews.clockViews[0] as MiuiClockView) {
                // Date and week sub-views are hidden through alpha rather than removed, so they
                // keep their layout space; a sub-view this clock lacks returns null and the step
                // is skipped.
                getIClockView(ClockViewType.FULL_DATE)?.also {
                    it.alpha = 0f
                }
                getIClockView(ClockViewType.FULL_WEEK)?.also {
                    it.alpha = 0f
                }
                // Deferred with post so the transform runs on a later UI-thread pass, not during
                // construction; pivotY 0 anchors scaling to the top edge, and scaleY copies scaleX
                // so both axes scale equally.
                post {
                    translationY = context.resources.getDimension(R.dimen.kg_rhombus_clock_aod_translate_y)
                    pivotY = 0.0f
                    scaleX = context.resources.getFloat(R.dimen.kg_rhombus_clock_aod_scale)
                    scaleY = this.scaleX
                }
            }
        }
    }

    private fun createClassicClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config)
    }

    private fun createClassicPlusClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config)
    }

    private fun createClassicMaxClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config)
    }

    private fun createMagazineAClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config)
    }

    private fun createMagazineBClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        // This margin is applied after createAodViews returns and outside additionHandling, so
        // unlike the doodle margin it is not gated by the dual-clock check.
        return createAodViews(context, config).also {
            ViewUtil.setMarginTop(
                it.clockViews[0] as View,
                context.resources.getDimensionPixelSize(
                    R.dimen.kg_magazine_b_clock_aod_time_margin_top))
        }
    }

    private fun createMagazineCClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config, clockId = "magazine_c_single")
    }

    private fun createDoodleClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        // Passed as additionHandling, so this margin is applied only when no dual clock is
        // available.
        return createAodViews(context, config, clockId = "doodle_single") {
            ViewUtil.setMarginTop(
                it.clockViews[0] as View,
                context.resources.getDimensionPixelSize(
                    R.dimen.kg_doodle_clock_aod_clock_margin_top))
        }
    }

    private fun createSmartFrameClockView(
        context: Context,
        config: TemplateConfig
    ): AodClockViews {
        return createAodViews(context, config, clockId = "smart_frame_single") {
            // Replaces the default full-size params with width-matching, wrap-height params
            // centred by gravity, which also discards the top margin computed in the shared
            // routine.
            it.rootView?.also { rootView ->
                rootView.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            }
        }
    }

    /**
     * Kotlin evaluates a default argument on every call, so each clock gets a fresh layoutParams
     * object and changing its topMargin below does not leak between clocks. When clockId is given,
     * it replaces the template id only in the ClockBean.
     */
    private fun createAodViews(
        context: Context,
        config: TemplateConfig,
        layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            MATCH_PARENT,
            MATCH_PARENT
        ),
        clockId: String? = null,
        additionHandling: ((AodClockViews) -> Unit)? = null
    ): AodClockViews {
        val miuiClockView = MiuiClockView(context).also {
            val isDualClock = it.isDualClock
            // The dual-clock flag comes from the newly constructed view, and getMarginLayoutParams
            // uses it to decide whether to zero the top margin.
            with(getMarginLayoutParams(context, isDualClock, layoutParams, config.clockInfo.templateId)) { it.layoutParams = this }
            val clockBean = ClockBean(clockId ?: config.clockInfo.templateId)
            clockBean.style = config.clockInfo.style
            clockBean.primaryColor = config.clockInfo.primaryColor
            clockBean.secondaryColor = config.clockInfo.secondaryColor
            clockBean.classicLine1 = config.clockInfo.classicLine1
            clockBean.classicLine2 = config.clockInfo.classicLine2
            clockBean.classicLine3 = config.clockInfo.classicLine3
            clockBean.classicLine4 = config.clockInfo.classicLine4
            clockBean.classicLine5 = config.clockInfo.classicLine5
            clockBean.classicSignature = config.clockInfo.classicSignature
            clockBean.isEnableDiffusion = config.clockInfo.enableDiffusion
            clockBean.isAutoPrimaryColor = config.clockInfo.isAutoPrimaryColor
            clockBean.isAutoSecondaryColor = config.clockInfo.isAutoSecondaryColor
            clockBean.isDiffHourMinuteColor = config.clockInfo.isDiffHourMinuteColor
            it.init(clockBean, 1, false)
            // The palette comes from a shared cache; when the cache has no data, no palette is
            // applied and only a warning is logged.
            val aodColorData = ColorPickerCache.aodColorData()
            if (aodColorData != null) {
                it.setClockPalette(0, aodColorData.darkClockArea, aodColorData.clockPalette)
            } else {
                Log.w("AodViewFactory", "aodColorData is null")
            }
        }

        return AodClockViews().also {
            it.clockViews.add(miuiClockView)
            it.rootView = miuiClockView
            // All per-template additionHandling is dropped when DualClockManager reports a dual
            // clock, so hidden rows, margins and scaling passed this way apply only in
            // single-clock mode.
            if (!DualClockManager.isDualClockAvailable(context)) {
                additionHandling?.invoke(it)
            }
        }
    }

    private fun getMarginLayoutParams(
        context: Context,
        isDualClock: Boolean,
        params: ViewGroup.MarginLayoutParams,
        templateId: String?
    ): ViewGroup.MarginLayoutParams {
        // Branch order matters because the dual-clock case wins over every template id. Example:
        // "magazine_a" on a non-fold device gets kg_magazine_a_clock_aod_top_margin, while the
        // same id with isDualClock true gets 0.
        if (isDualClock) {
            params.topMargin = 0
        } else if (templateId == "magazine_a") {
            val resources: Resources = context.resources
            // Fold devices choose a margin by the orientation at creation time, so a view built in
            // portrait keeps the portrait margin until it is rebuilt.
            if (DeviceUtil.isFold()) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.topMargin = resources.getDimensionPixelSize(
                        R.dimen.kg_magazine_a_clock_aod_top_margin_fold_orientation
                    )
                } else {
                    params.topMargin = resources.getDimensionPixelSize(
                        R.dimen.kg_magazine_a_clock_aod_top_margin_fold_portrait
                    )
                }
            } else {
                params.topMargin = resources.getDimensionPixelSize(
                    R.dimen.kg_magazine_a_clock_aod_top_margin
                )
            }
        } else if (templateId == "classic_max") {
            params.topMargin = ClassicClockTimeUtils.getClassicMaxClockTop(context)
        } else {
            params.topMargin = 0
        }
        return params
    }
}
