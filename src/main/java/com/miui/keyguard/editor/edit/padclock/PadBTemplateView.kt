/*
 * Configures the clock template whose style string is "pad_exclusive_b": it supplies wallpaper and
 * font filter lists, layer layouts, a color picker and handler bound to currentClockBean, and a
 * style editor created on first request. initTemplateBean copies style and color fields from the
 * config's clockInfo into currentClockBean. Once the clock view exists, onMiuiClockViewCreated
 * reapplies cached colors if no palette could be set earlier, and caches the time, date and
 * container subviews. getEditFrames builds its single tap frame from those cached subviews, so it
 * must run after onMiuiClockViewCreated or every edge falls back to 0; onClick routes taps on that
 * frame to onClickClockFrame.
 */
package com.miui.keyguard.editor.edit.padclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.PAD_B_FONT_FILTER
import com.miui.keyguard.editor.data.preset.RHOMBUS_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.PadBStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam
import com.miui.clock.module.ClockViewType

class PadBTemplateView(context: Context) : BaseClockView(context), View.OnClickListener, EditCallback {

    /**
     * These three subviews stay null until onMiuiClockViewCreated looks them up; getEditFrames
     * reads them to place the edit frame.
     */
    private var timeView: View? = null
    private var dateView: View? = null
    private var containerView: View? = null

    override fun getWallpaperFilter(): List<WallpaperFilter> {
        return RHOMBUS_WALLPAPER_FILTER_DATA
    }

    override fun backContentLayerId() = R.layout.kg_layout_clock_back_content_layer

    override fun foreContentLayerId() = R.layout.kg_layout_clock_fore_content_layer

    override fun getClockStyleType(): String {
        return "pad_exclusive_b"
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        return PAD_B_FONT_FILTER
    }

    override fun updateClockColor(colorData: ColorData) {
        // The palette goes in at index 0, and the flag records whether a clock view was there to
        // receive it, so onMiuiClockViewCreated can reapply cached colors when it was not.
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        successUpdateClockView = miuiClockView != null
    }

    override fun createColorPickHandler(): ColorPickHandler {
        return ColorPickHandler(this, currentClockBean)
    }

    /**
     * Only style, the primary and secondary colors with their auto flags, the two blend colors and
     * the effect are copied after the base setup; other clockInfo fields are left to super.
     */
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
    }


    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // A false flag means updateClockColor ran before miuiClockView existed (or never ran), so
        // cached colors are applied now.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
        timeView = miuiClockView?.getIClockView(ClockViewType.FULL_TIME)
        dateView = miuiClockView?.getIClockView(ClockViewType.FULL_DATE)
        containerView = miuiClockView?.getIClockView(ClockViewType.GRADIENT_CONTAINER)
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        // Left and right come from the container and top from the time view; the fourth value is
        // the date bottom minus the time top, e.g. time top 100 and date bottom 400 give 300. Any
        // missing view contributes 0.
        return mutableListOf(
            getFixationFrameParam(
                R.id.kg_pad_b_clock_area_frame,
                Rect(
                    containerView?.left ?: 0,
                    timeView?.top ?: 0,
                    containerView?.right ?: 0,
                    dateView?.let { it.bottom - (timeView?.top ?: 0) } ?: 0
                ),
                CustomMarginType.ALL
            )
        )
    }

    override fun onClick(view: View?) {
        // Only the clock area frame id is handled; every other view, and null, is ignored.
        if (view != null && view.id == R.id.kg_pad_b_clock_area_frame) {
            onClickClockFrame(view)
        }
    }

    override fun unSupportHierarchyTypes() = hierarchyWithNotificationTypes()

    /**
     * The box is centered horizontally on the current display, e.g. display width 1600 and check
     * width 800 give left 400 and right 1200; top and height come straight from dimens.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val width = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_avoid_check_width)
        val left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
        val top = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_avoid_check_top)
        val height = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_avoid_check_height)
        return Rect(left, top, left + width, top + height)
    }

    /**
     * Centered the same way as templateHierarchyAvoidRect, but sized from the notification
     * variants of the dimens.
     */
    override fun largeScreenWithNotificationAvoidRect(hasNotification: Boolean): Rect {
        val width = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_notification_avoid_check_width)
        val left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
        val top = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_notification_avoid_check_top)
        val height = resources.getDimensionPixelSize(R.dimen.kg_pad_b_style_hierarchy_notification_avoid_check_height)
        return Rect(left, top, left + width, top + height)
    }

    override fun supportHierarchy(): Boolean {
        return false
    }

    /**
     * The editor is built once and reused; the !! cannot fail because the field was just assigned
     * a non-null value when it was empty.
     */
    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        clockStyleEditor = clockStyleEditor ?: PadBStyleEditor(
            this, this, currentClockBean.style, fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    /**
     * Returning this makes edit frame taps arrive at onClick above.
     */
    override fun editFrameClickListener(): View.OnClickListener {
        return this
    }

    override fun supportGradientBlur(): Boolean {
        return true
    }
}
