/*
 * Configures the clock template whose style string is "pad_exclusive_c", which draws two clocks:
 * the base miuiClockView and a foreground MiuiClockView found by the fore_clock id, driven by its
 * own foreClockBean. initTemplateBean copies the same style and color fields into both beans,
 * updateClockColor paints both views with one palette, and onClockInfoUpdate pushes foreClockBean
 * to the foreground view after the base update. initForeClock must run before
 * onMiuiClockViewCreated, which hides the foreground clock in dual-clock mode, initializes it
 * otherwise, and caches the hour subview that getEditFrames uses to size the single tap frame.
 */
package com.miui.keyguard.editor.edit.padclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.PAD_C_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.PadCStyleEditor
import com.miui.keyguard.editor.view.KgFrameParam

class PadCTemplateView(context: Context) : BaseClockView(context), View.OnClickListener {

    /**
     * Separate bean for the foreground clock, made with its own style type string;
     * initTemplateBean fills it from the same clockInfo as currentClockBean.
     */
    private val foreClockBean = ClockBean("pad_exclusive_c_minute")
    /**
     * Set to the FULL_HOUR subview in onMiuiClockViewCreated; null before that, so getEditFrames
     * then yields zeros.
     */
    private var clockContainer: View? = null
    private var foreMiuiClockView: MiuiClockView? = null

    override fun backContentLayerId() = R.layout.kg_layout_clock_back_content_layer

    override fun foreContentLayerId() = R.layout.kg_layout_clock_fore_content_layer

    override fun getClockStyleType(): String {
        return "pad_exclusive_c"
    }

    override fun createAutoColorPicker(): AutoColorPicker? {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        return PAD_C_FONT_FILTER
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler is given both beans, unlike the single-bean handler in the B template.
        return ColorPickHandler(this, currentClockBean, foreClockBean)
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Success needs both views; if either is missing, onMiuiClockViewCreated falls back to the
        // cached colors.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        val backupClockBean = templateConfig.clockInfo

        currentClockBean.style = backupClockBean.style
        currentClockBean.primaryColor = backupClockBean.primaryColor
        currentClockBean.isAutoPrimaryColor = backupClockBean.isAutoPrimaryColor
        currentClockBean.secondaryColor = backupClockBean.secondaryColor
        currentClockBean.isAutoSecondaryColor = backupClockBean.isAutoSecondaryColor
        currentClockBean.blendColor = backupClockBean.blendColor
        currentClockBean.secondaryBlendColor = backupClockBean.secondaryBlendColor
        currentClockBean.clockEffect = backupClockBean.clockEffect
        // Both beans receive identical values, so the two clocks start from the same style, colors
        // and effect.
        foreClockBean.blendColor = backupClockBean.blendColor
        foreClockBean.secondaryBlendColor = backupClockBean.secondaryBlendColor
        foreClockBean.clockEffect = backupClockBean.clockEffect

        foreClockBean.style = backupClockBean.style
        foreClockBean.primaryColor = backupClockBean.primaryColor
        foreClockBean.isAutoPrimaryColor = backupClockBean.isAutoPrimaryColor
        foreClockBean.secondaryColor = backupClockBean.secondaryColor
        foreClockBean.isAutoSecondaryColor = backupClockBean.isAutoSecondaryColor
    }

    override fun initForeClock(templateView: FrameLayout) {
        // Null when the layout has no fore_clock view; every later foreground call is then skipped
        // by the safe calls.
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        foreMiuiClockView?.apply {
            // In dual-clock mode the foreground clock is hidden and, below, never initialized.
            visibility = if (isDualClock) GONE else VISIBLE
            // The foreground clock reuses the base clock's blur container rather than one of its
            // own.
            setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        }
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }
        // Covers the case where updateClockColor ran before both clock views existed.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
        clockContainer = miuiClockView?.getIClockView(ClockViewType.FULL_HOUR)
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        return mutableListOf(
            getFixationFrameParam(
                R.id.kg_pad_c_clock_area_frame,
                Rect(
                    (clockContainer?.left ?: 0) - resources.getDimensionPixelSize(R.dimen.kg_pad_c_clock_time_extra_margin_left),
                    clockContainer?.top ?: 0,
                    (clockContainer?.right ?: 0) + resources.getDimensionPixelSize(R.dimen.kg_pad_c_clock_time_extra_margin_right),
                    clockContainer?.height ?: 0
                ),
                CustomMarginType.ALL
            )
        )
    }

    override fun onClick(view: View?) {
        // A null view is ignored; only the clock area frame id triggers an action.
        if (view == null) return
        when (view.id) {
            R.id.kg_pad_c_clock_area_frame -> {
                onClickClockFrame(view)
            }
        }
    }

    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        // Runs after the base update so the foreground clock picks up the current foreClockBean.
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    override fun unSupportHierarchyTypes() = hierarchyWithNotificationTypes()

    override fun templateHierarchyAvoidRect(): Rect {
        // Unlike the B template, left is a fixed dimen instead of centered on the display width;
        // right and bottom add width and height to it.
        val left = resources.getDimensionPixelSize(R.dimen.kg_pad_c_style_hierarchy_avoid_check_left)
        val top = resources.getDimensionPixelSize(R.dimen.kg_pad_c_style_hierarchy_avoid_check_top)
        val width = resources.getDimensionPixelSize(R.dimen.kg_pad_c_style_hierarchy_avoid_check_width)
        val height = resources.getDimensionPixelSize(R.dimen.kg_pad_c_style_hierarchy_avoid_check_height)
        return Rect(left, top, left + width, top + height)
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Built on first request and reused; the !! holds because the field is assigned just above
        // when empty.
        clockStyleEditor = clockStyleEditor ?: PadCStyleEditor(
            this, this, currentClockBean.style, fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    override fun editFrameClickListener(): View.OnClickListener {
        return this
    }

    override fun supportGradientBlur(): Boolean {
        return true
    }
}
