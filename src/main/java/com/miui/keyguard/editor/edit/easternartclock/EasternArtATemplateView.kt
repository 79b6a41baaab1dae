/*
 * A lock-screen clock template that drives two clock views: the base miuiClockView and a
 * foreground clock found by id fore_clock, each fed its own ClockBean. initTemplateBean copies the
 * template's clock settings into both beans, and onMiuiClockViewCreated then shows or hides the
 * foreground clock and initializes it. Color changes, and style edits sent through onEdited, are
 * applied to both beans and views. A style edit also resets the hierarchy avoid rect and re-picks
 * colors from the wallpaper. The style number, 1 or 2, chooses the font filter and the avoid-rect
 * dimensions.
 */
package com.miui.keyguard.editor.edit.easternartclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.EASTERN_ART_A_STYLE_1_FONT_FILTER
import com.miui.keyguard.editor.data.preset.EASTERN_ART_A_STYLE_2_FONT_FILTER
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.EasternArtAStyleEditor
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam

/**
 * 大东文化a款
 * 两个字体
 */
class EasternArtATemplateView(context: Context) : BaseClockView(context), View.OnClickListener, EditCallback {
    /**
     * Stays null until initForeClock finds R.id.fore_clock; most uses go through ?. so calls made
     * before that do nothing.
     */
    private var foreMiuiClockView: MiuiClockView? = null
    /**
     * Kept in step with currentClockBean by hand, as initTemplateBean and onEdited do; a field set
     * on only one bean leaves the two clocks drawing different values.
     */
    private val foreClockBean: ClockBean = ClockBean("eastern_a_minute")

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

    override fun getClockStyleType(): String {
        return "eastern_a"
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        // Any other style, such as 0, falls back to the style-1 filter.
        return when (currentClockBean.style) {
            1 -> EASTERN_ART_A_STYLE_1_FONT_FILTER
            2 -> EASTERN_ART_A_STYLE_2_FONT_FILTER
            else -> EASTERN_ART_A_STYLE_1_FONT_FILTER
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        foreMiuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // True only when both views exist; onMiuiClockViewCreated reads this flag to decide
        // whether to fall back to cached colors.
        successUpdateClockView = (miuiClockView != null && foreMiuiClockView != null)
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler gets both beans, so a picked color can reach both clocks.
        return ColorPickHandler(this, currentClockBean, foreClockBean)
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

        // Same fields as above, so the foreground clock starts from the same style, colors and
        // effect.
        foreClockBean.blendColor = clockInfo.blendColor
        foreClockBean.secondaryBlendColor = clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = clockInfo.clockEffect
        foreClockBean.style = clockInfo.style
        foreClockBean.primaryColor = clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // initForeClock must have set foreMiuiClockView before this point, because the condition
        // reads it with !!.
        foreMiuiClockView?.visibility =
            if (foreMiuiClockView!!.isDualClock) View.GONE else View.VISIBLE
        // Shares the base clock's blur container, so both layers blur the same background.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        // 非双时钟时立即初始化前景时钟
        if (!isDualClock) foreMiuiClockView?.init(foreClockBean, false)
        // If updateClockColor has not yet run with both views present, colors are filled from the
        // cache instead.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClick(v: View) {
        // Only the time area frame reacts; open dialogs are closed for TalkBack before the frame
        // click is handled.
        if (v.id == R.id.kg_time_area_frame) {
            inTalkBackCloseDialogs()
            onClickClockFrame(v)
        }
    }
    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        // Only edit type 170 with an Int value is handled here, and that value becomes the new
        // style of both beans.
        if (type == 170 && value is Int) {
            val nextStyle = value
            currentClockBean.style = nextStyle
            foreClockBean.style  = nextStyle
            val hierarchyLayer = baseTemplateView?.hierarchyLayer as HierarchyImageView?
            if (hierarchyLayer != null) {
                val avoidController = hierarchyLayer.avoidController
                if (avoidController != null) {
                    // The avoid rect depends on the style (see templateHierarchyAvoidRect), so it
                    // is recomputed before the clock redraws.
                    avoidController.resetAvoidRect(hierarchyAvoidRect())
                }
            }
            // Pushes the updated beans to both clocks, then re-picks colors from the current
            // wallpaper, which may be null if the config has none.
            onClockInfoUpdate()
            val bitmap = templateConfig()?.wallpaperInfo?.currentWallpaper
            startPickColorFromWallpaper(bitmap, false, true)
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        // The base class updates the main clock; the foreground view is then given its own bean.
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        val clockView = foreMiuiClockView?.getIClockView(ClockViewType.FULL_DATE)
        // The frame is the full-date view widened by the extra dimensions; for example, a left of
        // 100 with an extra of 20 gives 80. Without a view, both edges are 0.
        val clockViewLeft = if (clockView != null) clockView.left - resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_frame_extra_left) else 0
        val clockViewRight = if (clockView != null) clockView.right + resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_frame_extra_right) else 0
        // The bottom is the extra-bottom dimension itself, not an offset from clockView.bottom.
        val bottomWithSlackSpace = Rect(
            clockViewLeft,
            if (clockView != null) clockView.top - resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_frame_extra_top) else 0,
            clockViewRight,
            resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_frame_extra_bottom)
        )
        return mutableListOf(
            getFixationFrameParam(
                R.id.kg_time_area_frame,
                bottomWithSlackSpace, CustomMarginType.ALL
            )
        )
    }

    override fun unSupportHierarchyTypes() = hierarchyWithNotificationTypes()

    override fun editFrameClickListener(): View.OnClickListener? {
        return this
    }

    /**
     * Centers the check area horizontally with left = (displayWidth - width) / 2; for example,
     * display 1080 and width 600 give 240..840. A null config or a style other than 1 or 2 yields
     * an empty Rect(0, 0, 0, 0).
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val templateConfig = templateConfig()
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        when (templateConfig?.clockInfo?.style) {
            1 -> {
                width = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_hierarchy_avoid_check_width)
                left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
                top = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_hierarchy_avoid_check_top)
                height = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style1_hierarchy_avoid_check_height)
            }
            2 -> {
                width = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style2_hierarchy_avoid_check_width)
                left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
                top = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style2_hierarchy_avoid_check_top)
                height = resources.getDimensionPixelSize(R.dimen.kg_eastern_a_style2_hierarchy_avoid_check_height)
            }
        }
        return Rect(left, top, left + width, top + height)
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // The editor is created once and cached, so later calls reuse it with the style it was
        // built with.
        clockStyleEditor = clockStyleEditor
            ?: EasternArtAStyleEditor(
                this,
                this,
                currentClockBean.style,
                fontStyleEditCallback
            )
        return clockStyleEditor!!
    }
}
