/*
 * Drives a two-layer oversize clock template: a back MiuiClockView held by the base class and a
 * fore MiuiClockView found by id in the fore layer, each fed by its own ClockBean. Template config
 * is copied into both beans, and style edits and palettes are applied to both clocks. The fore
 * clock is given the back clock's blur container again after creation, after bean changes and
 * after info updates. The edit frame spans from the back clock's hour view to the fore clock's
 * minute view. The hierarchy avoid rect is centred, except on folding devices where it starts at
 * the left edge.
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
import com.miui.keyguard.editor.data.preset.OVERSIZE_A_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.OversizeAStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam

class OversizeATemplateView constructor(context: Context) : BaseClockView(context), View.OnClickListener {
    /**
     * Hour view of the back clock, looked up lazily in getEditFrames and reused once found.
     */
    private var hourView: View? = null

    /**
     * Minute view of the fore clock, cached the same way as hourView.
     */
    private var minView: View? = null
    private var foreMiuiClockView: MiuiClockView? = null

    /**
     * Separate bean for the fore clock; initTemplateBean and style edits keep its fields equal to
     * currentClockBean's.
     */
    private val foreClockBean: ClockBean = ClockBean("oversize_a_minute")

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

    override fun getClockStyleType(): String {
        return "oversize_a"
    }

    override fun createAutoColorPicker(): AutoColorPicker? {
        // The picker only sees the back clock's bean, not foreClockBean.
        return AutoColorPicker(context, clockStyleType, currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        return OVERSIZE_A_FONT_FILTER
    }

    override fun createColorPickHandler(): ColorPickHandler {
        return ColorPickHandler(this, currentClockBean, foreClockBean)
    }

    override fun updateClockColor(colorData: ColorData) {
        // Both clocks get the same palette and dark-area data.
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // True only when both clocks exist; onMiuiClockViewCreated falls back to cached colours
        // while this is false.
        successUpdateClockView = null != miuiClockView && null != foreMiuiClockView
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        val clockInfo = templateConfig.clockInfo
        // The same eight clock fields are copied into each bean, so both layers start from one
        // style and colour set.
        currentClockBean.style = clockInfo.style
        currentClockBean.primaryColor = clockInfo.primaryColor
        currentClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        currentClockBean.secondaryColor = clockInfo.secondaryColor
        currentClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
        currentClockBean.blendColor = clockInfo.blendColor
        currentClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        currentClockBean.clockEffect = clockInfo.clockEffect

        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // Visibility follows the fore clock's own dual-clock state
        foreMiuiClockView?.let { it.visibility = if (it.isDualClock) View.GONE else View.VISIBLE }
        // The fore clock uses the back clock's blur container; a null back clock passes null.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        // Uses this view's isDualClock, not the fore clock's flag checked just above.
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }
        // If no palette has reached both clocks yet, cached colours are applied instead.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClockBeanChange(currentClockBean: ClockBean, isDual: Boolean) {
        super.onClockBeanChange(currentClockBean, isDual)
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
    }

    override fun onClick(v: View) {
        // Only the clock frame reacts; clicks on other ids are ignored.
        when (v.id) {
            R.id.clock_frame -> {
                onClickClockFrame(v)
            }
        }
    }

    override fun unSupportHierarchyTypes(): Set<String> {
        return hierarchyWithNotificationTypes()
    }

    override fun templateHierarchyAvoidRect(): Rect {
        val templateHierarchyAvoidWidth = resources.getDimensionPixelSize(R.dimen.kg_oversize_a_style_hierarchy_avoid_check_width)
        // Example: display width 1080 and avoid width 600 give left 240 and right 840; on a fold
        // device left is 0 and right is 600.
        val left = if (DeviceUtil.isFold()) {
            0
        } else {
            (DeviceUtil.currentDisplaySize(context).width() - templateHierarchyAvoidWidth) / 2
        }

        val top = resources.getDimensionPixelSize(R.dimen.kg_oversize_a_style_hierarchy_avoid_check_top)
        val height = resources.getDimensionPixelSize(R.dimen.kg_oversize_a_style_hierarchy_avoid_check_height)
        return Rect(left, top, left + templateHierarchyAvoidWidth, top + height)
    }

    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        when (type) {
            // Type 160 carries an Int style, written to both beans before refreshing the clocks
            // and re-picking colours from the current wallpaper.
            160 -> {
                if (value is Int) {
                    currentClockBean.style = value
                    foreClockBean.style = value
                    onClockInfoUpdate()
                    val wallpaper = templateConfig()?.wallpaperInfo?.currentWallpaper
                    startPickColorFromWallpaper(wallpaper, false, true)
                }
            }
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        // The fore clock gets its bean here, after the base update has run.
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        // A null lookup is retried on the next call; once set, the view is not fetched again.
        if (hourView == null) {
            hourView = miuiClockView?.getIClockView(ClockViewType.FULL_HOUR)
        }
        if (minView == null) {
            minView = foreMiuiClockView?.getIClockView(ClockViewType.FULL_MINUTE)
        }
        val navBarHeight = resources.getDimensionPixelSize(R.dimen.kg_oversize_a_style_frame_extra_margin)
        // Left and top are the hour view's edges moved out by navBarHeight, right is the minute
        // view's right edge moved out by the same amount, and any missing view gives 0.
        val frameRect = Rect(
            hourView?.left?.minus(navBarHeight) ?: 0,
            hourView?.top?.minus(navBarHeight) ?: 0,
            minView?.right?.plus(navBarHeight) ?: 0,
            minView?.bottom?.plus(resources.getDimensionPixelSize(R.dimen.kg_oversize_a_style_frame_extra_margin_bottom))?.minus(hourView?.top ?: 0) ?: 0
        )
        return mutableListOf(
            getFixationFrameParam(
                R.id.clock_frame,
                frameRect,
                CustomMarginType.ALL
            )
        )
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // The editor is built once; selectedStyle is only read at that first creation.
        clockStyleEditor = clockStyleEditor ?: OversizeAStyleEditor(
            templateView = this,
            editCallback = this,
            selectedStyle = currentClockBean.style,
            callback = fontStyleEditCallback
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
