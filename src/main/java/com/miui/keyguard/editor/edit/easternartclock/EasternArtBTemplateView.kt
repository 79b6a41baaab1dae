/*
 * Builds the "eastern_b" lock screen clock template, which drives two clock views: the base
 * class's back clock (miuiClockView) and a fore clock loaded from the fore content layer. Each
 * clock has its own ClockBean. initTemplateBean fills both beans from the same clock info, and a
 * style edit writes the new style to both. Colour updates apply the palette to both views and
 * count as successful only when both views exist. onMiuiClockViewCreated links the fore clock to
 * the back clock's blur container, initializes the fore clock unless dual-clock mode is on, and
 * falls back to cached colours if no full colour update has happened yet.
 */
package com.miui.keyguard.editor.edit.easternartclock

import com.miui.keyguard.editor.view.KgFrameParam
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.EASTERN_ART_B_STYLE_1_FONT_FILTER
import com.miui.keyguard.editor.data.preset.EASTERN_ART_B_STYLE_2_FONT_FILTER
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.EasternBColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.EasternArtBStyleEditor
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.utils.DeviceUtil

class EasternArtBTemplateView(context: Context) : BaseClockView(context), View.OnClickListener, EditCallback {

    /**
     * Null until initForeClock finds R.id.fore_clock. While it stays null, updateClockColor
     * reports failure and the fore-clock steps are skipped.
     */
    private var foreMiuiClockView: MiuiClockView? = null

    /**
     * A separate bean from currentClockBean, so the fore clock can hold its own state. Both beans
     * go to EasternBColorPickHandler.
     */
    private val foreClockBean: ClockBean = ClockBean("eastern_b_data")

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

    override fun getClockStyleType(): String = "eastern_b"

    override fun createAutoColorPicker(): AutoColorPicker? {
        return AutoColorPicker(context, clockStyleType, currentClockBean)
    }

    override fun getFontFilter(): FontFilter {
        // Style 1 gets its own filter. Any other value, including an unknown one, uses the style 2
        // filter.
        return when (currentClockBean.style) {
            1 -> EASTERN_ART_B_STYLE_1_FONT_FILTER
            2 -> EASTERN_ART_B_STYLE_2_FONT_FILTER
            else -> EASTERN_ART_B_STYLE_2_FONT_FILTER
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.run {
            setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        }
        foreMiuiClockView?.run {
            setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        }
        // Stays false when either view is missing, even if the other view was painted.
        // onMiuiClockViewCreated checks this flag to decide on the cached-colour fallback.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun createColorPickHandler(): ColorPickHandler? {
        return EasternBColorPickHandler(this, currentClockBean, foreClockBean)
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        // The base setup runs first. Then both beans get the same style, colours, auto flags,
        // blend colours and effect, so they start identical.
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
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // The blur container is read from the back clock after the base creation step. If the back
        // clock is null, the fore clock's container is set to null.
        foreMiuiClockView?.run {
            backgroundBlurContainer = miuiClockView?.getBackgroundBlurContainer()
            visibility = if (isDualClock) View.GONE else View.VISIBLE
        }
        // The template's own dual-clock state decides whether the fore clock is initialized
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }
        // Covers the case where no earlier updateClockColor reached both views.
        // completeWithCacheColor is then called with false.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClick(v: View) {
        // Only the time-area frame reacts. TalkBack dialogs are closed before the clock frame
        // editing opens.
        if (v.id == R.id.kg_time_area_frame) {
            inTalkBackCloseDialogs()
            onClickClockFrame(v)
        }
    }

    override fun onEdited(type: Int, newValue: Any?) {
        super.onEdited(type, newValue)
        // 180: clock style changed
        if (type == 180 && newValue is Int) {
            currentClockBean.style = newValue
            foreClockBean.style = newValue
            (baseTemplateView?.hierarchyLayer as HierarchyImageView?)?.avoidController?.resetAvoidRect(hierarchyAvoidRect())
            onClockInfoUpdate()
            val wallpaper = templateConfig()?.wallpaperInfo?.currentWallpaper
            startPickColorFromWallpaper(wallpaper, false, true)
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        foreMiuiClockView?.run {
            // The base refresh handles the back clock. The fore clock is then given foreClockBean,
            // so both views reflect their own bean.
            setClockBean(foreClockBean)
        }
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        // This local shadows the base property: both reference views come from the fore clock, not
        // the back clock.
        val miuiClockView = foreMiuiClockView
        val bottomView = miuiClockView?.getIClockView(ClockViewType.FULL_WEEK)
        val topView = miuiClockView?.getIClockView(ClockViewType.WEATHER)

        // 左边：大屏用屏幕一半的宽度减去边距，小屏用固定值。
        val leftPadding = if (DeviceUtil.isLargeDisplay(context)) {
            DeviceUtil.currentDisplaySize(context).width() / 2 - resources.getDimensionPixelSize(
                R.dimen.kg_eastern_b_clock_container_margin_left
            )
        } else {
            resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style2_frame_extra_left)
        }

        // 顶边：以星期布局的顶边减去时钟容器的顶部间距。
        val topPadding = bottomView?.let {
            it.top - resources.getDimensionPixelSize(R.dimen.kg_eastern_b_clock_container_margin_top)
        } ?: 0

        // 右边：大屏用屏幕一半的宽度加上边距，小屏用屏幕宽度减去固定值。
        val rightPadding = if (DeviceUtil.isLargeDisplay(context)) {
            DeviceUtil.currentDisplaySize(context).width() / 2 + resources.getDimensionPixelSize(
                R.dimen.kg_eastern_b_clock_container_margin_right
            )
        } else {
            DeviceUtil.currentDisplaySize(context).width() - resources.getDimensionPixelSize(
                R.dimen.kg_eastern_b_style2_frame_extra_right
            )
        }

        // 底边：以天气布局的底边减去顶边，再加上时钟容器的底部间距。
        val bottomPadding = topView?.let {
            it.bottom - topPadding + resources.getDimensionPixelSize(
                R.dimen.kg_eastern_b_clock_container_margin_bottom
            )
        } ?: 0

        // Each field holds a padding value rather than a coordinate. Example on a large 1600 px
        // display with left and right margins of 100: left = 700 and right = 900. A missing week
        // or weather view gives 0 for that edge.
        val paddings = Rect(leftPadding, topPadding, rightPadding, bottomPadding)
        return listOf(getFixationFrameParam(R.id.kg_time_area_frame, paddings, CustomMarginType.ALL))
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // The editor is built once, using the style at that moment. Later calls return the same
        // instance.
        clockStyleEditor = clockStyleEditor ?: EasternArtBStyleEditor(
            this,
            this,
            currentClockBean.style,
            fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    override fun editFrameClickListener(): View.OnClickListener {
        // Frame clicks go to onClick, which filters by frame id.
        return this
    }

    override fun unSupportHierarchyTypes(): Set<String> {
        return hierarchyWithNotificationTypes()
    }

    /**
     * The style is read from templateConfig, not from currentClockBean. For styles 1 and 2 the
     * rect is centred horizontally. Example: display width 1080 and check width 600 give left 240
     * and a rect from 240 to 840. Any other style, or no config, gives an empty rect at the
     * origin.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val left: Int
        val top: Int
        val width: Int
        val height: Int
        when (templateConfig()?.clockInfo?.style) {
            1 -> {
                width = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style1_hierarchy_avoid_check_width)
                // Integer division, so for odd differences the extra pixel ends up on the right
                // side.
                left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
                top = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style1_hierarchy_avoid_check_top)
                height = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style1_hierarchy_avoid_check_height)
            }
            2 -> {
                width = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style2_hierarchy_avoid_check_width)
                left = (DeviceUtil.currentDisplaySizeByContext(context).width - width) / 2
                top = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style2_hierarchy_avoid_check_top)
                height = resources.getDimensionPixelSize(R.dimen.kg_eastern_b_style2_hierarchy_avoid_check_height)
            }
            else -> {
                left = 0
                top = 0
                width = 0
                height = 0
            }
        }
        return Rect(left, top, left + width, top + height)
    }
}
