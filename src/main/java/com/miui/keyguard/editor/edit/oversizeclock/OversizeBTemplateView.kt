/*
 * Drives a two-layer oversize clock template like the A variant. A back MiuiClockView comes from
 * the base class, and a fore MiuiClockView is found by id and fed by its own ClockBean, which
 * holds a copy of the template's clock fields. Palette updates reach both clocks. After creation
 * the fore clock gets the back clock's blur container, and it is initialised only when this view
 * is not dual. The edit frame is sized from the fore clock's hour view across a width set by the
 * display, and the hierarchy avoid rect is anchored to the display's right edge.
 */
package com.miui.keyguard.editor.edit.oversizeclock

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
import com.miui.keyguard.editor.data.preset.OVERSIZE_B_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.OversizeBStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam

class OversizeBTemplateView(context: Context) : BaseClockView(context), View.OnClickListener {
    /**
     * Found by id in initForeClock; stays null until then, and every use is null-safe.
     */
    private var foreMiuiClockView: MiuiClockView? = null

    /**
     * Fore clock bean, filled with the same values as currentClockBean in initTemplateBean.
     */
    private val foreClockBean: ClockBean = ClockBean("oversize_b_hour")

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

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

        // The same eight fields as for currentClockBean, just in a different order.
        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect
        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        // The picker is built on the back clock's bean only.
        return AutoColorPicker(context, clockStyleType, currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        return OVERSIZE_B_FONT_FILTER
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler gets both beans.
        return ColorPickHandler(this, currentClockBean, foreClockBean)
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Both clocks receive an identical palette.
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // False whenever either clock is missing, which triggers the cached-colour fallback in
        // onMiuiClockViewCreated.
        successUpdateClockView = null != miuiClockView && null != foreMiuiClockView
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        // Unlike the A variant, this does not give the fore clock the blur container again here.
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // Visibility follows the fore clock's own dual-clock state
        foreMiuiClockView?.let { it.visibility = if (it.isDualClock) View.GONE else View.VISIBLE }
        // The back clock's blur container is shared with the fore clock; null if the back clock is
        // absent.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        // Initialisation of the fore clock is skipped in dual mode.
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }
        // If updateClockColor has not reached both clocks, cached colours are used.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClick(v: View?) {
        // A null view or any id other than clock_frame falls through and does nothing.
        when (v?.id) {
            R.id.clock_frame -> {
                onClickClockFrame(v)
            }
        }
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        // In this variant the hour view comes from the fore clock, and it is looked up again on
        // every call.
        val hourView = foreMiuiClockView?.getIClockView(ClockViewType.FULL_HOUR)

        // Horizontal bounds come from dimens and display width only, not from the clock view.
        val left = resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_frame_extra_left)
        // A missing hour view gives top 0.
        val top = (hourView?.top?.minus(resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_frame_extra_top)) ?: 0)
        // Example: display width 1080 minus an extra-right dimen of 40 gives right 1040.
        val right = DeviceUtil.currentDisplaySize(context)
            .width() - resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_frame_extra_right)
        val bottom = hourView?.height?.plus(resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_frame_extra_bottom)) ?: 0

        val frameRect = Rect(left, top, right, bottom)

        return mutableListOf(getFixationFrameParam(R.id.clock_frame, frameRect, CustomMarginType.ALL))
    }

    override fun unSupportHierarchyTypes(): Set<String> {
        return hierarchyWithNotificationTypes()
    }

    /**
     * The rect is anchored to the right edge of the display.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val templateHierarchyAvoidWidth = resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_hierarchy_avoid_check_width)
        val templateHierarchyAvoidRightMargin = resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_hierarchy_avoid_check_right)
        // Example: display width 1080, right margin 40 and width 400 give left 640 and right 1040.
        val templateHierarchyAvoidLeftMargin =
            DeviceUtil.currentDisplaySizeByContext(context).width - templateHierarchyAvoidRightMargin - templateHierarchyAvoidWidth
        val templateHierarchyAvoidTopMargin = resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_hierarchy_avoid_check_top)
        val height = resources.getDimensionPixelSize(R.dimen.kg_oversize_b_style_hierarchy_avoid_check_height)
        return Rect(
            templateHierarchyAvoidLeftMargin,
            templateHierarchyAvoidTopMargin,
            templateHierarchyAvoidLeftMargin + templateHierarchyAvoidWidth,
            templateHierarchyAvoidTopMargin + height
        )
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Created on the first call only, with the style current at that moment; later calls
        // return the same editor.
        clockStyleEditor = clockStyleEditor ?: OversizeBStyleEditor(
            templateView = this,
            editCallback = this,
            selectedStyle = currentClockBean.style,
            callback = fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    override fun editFrameClickListener(): View.OnClickListener? {
        // This view handles frame clicks itself through onClick.
        return this
    }

    override fun supportGradientBlur(): Boolean {
        return true
    }

}
