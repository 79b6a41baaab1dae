/*
 * A lock-screen clock template view that drives two clock views from two beans: the inherited
 * currentClockBean for the main clock and minuteDateClockBean for a second clock found in the fore
 * layer. initTemplateBean copies the saved clock settings into both beans. onMiuiClockViewCreated
 * then shows and initialises the second clock only outside dual-clock mode, while
 * onClockInfoUpdate and updateClockColor push bean and palette changes to both views. Style edits
 * arrive through onEdited, update both beans and start a fresh colour pick from the wallpaper.
 * Fixed rectangles for the edit frame and the avoidance checks are also built here, each centred
 * on the display width.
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
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.TRADITIONAL_CHINA_C_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.EasternArtCStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam

class TraditionalChinaTemplateView @JvmOverloads constructor(
    context: Context,
) : BaseClockView(context), View.OnClickListener, EditCallback {

    /**
     * Mutated in place and never replaced, so the ColorPickHandler and the minute clock keep
     * working on this same instance.
     */
    private val minuteDateClockBean = ClockBean("eastern_c_minute")

    /**
     * Stays null until initForeClock runs. Every use is null-safe, so earlier calls are no-ops.
     */
    private var minuteClock: MiuiClockView? = null

    override fun getFontFilter(): FontFilter = TRADITIONAL_CHINA_C_FONT_FILTER

    override fun foreContentLayerId() = R.layout.kg_layout_clock_fore_content_layer

    override fun backContentLayerId() = R.layout.kg_layout_clock_back_content_layer

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Each field is copied into both beans so both clocks start with the same style, colours
        // and effect. A field added here must go into both beans, or the clocks will differ.
        templateConfig.clockInfo.let { clockPick ->
            currentClockBean.style = clockPick.style
            currentClockBean.primaryColor = clockPick.primaryColor
            currentClockBean.autoPrimaryColor = clockPick.isAutoPrimaryColor
            currentClockBean.secondaryColor = clockPick.secondaryColor
            currentClockBean.autoSecondaryColor = clockPick.isAutoSecondaryColor
            currentClockBean.blendColor = clockPick.blendColor
            currentClockBean.secondaryBlendColor = clockPick.secondaryBlendColor
            currentClockBean.clockEffect = clockPick.clockEffect
            minuteDateClockBean.blendColor = clockPick.blendColor
            minuteDateClockBean.secondaryBlendColor = clockPick.secondaryBlendColor
            minuteDateClockBean.clockEffect = clockPick.clockEffect
            minuteDateClockBean.style = clockPick.style
            minuteDateClockBean.primaryColor = clockPick.primaryColor
            minuteDateClockBean.autoPrimaryColor = clockPick.isAutoPrimaryColor
            minuteDateClockBean.secondaryColor = clockPick.secondaryColor
            minuteDateClockBean.autoSecondaryColor = clockPick.isAutoSecondaryColor
        }
    }

    override fun getClockStyleType(): String {
        return "eastern_c"
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun initForeClock(templateView: FrameLayout) {
        // Stays null if the inflated layout has no fore_clock view.
        minuteClock = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return minuteClock
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        minuteClock?.apply {
            // GONE in dual-clock mode, so the second clock takes no layout space there.
            visibility = if (isDualClock) View.GONE else View.VISIBLE
        }
        if (!isDualClock) {
            // In dual-clock mode the second clock is hidden and is also never initialised with its
            // bean.
            minuteClock?.init(minuteDateClockBean, false)
        }

        // This flag is set by updateClockColor. When it is false, the cached colours are used.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        // The main clock is updated through super first. The minute clock is then handed the same
        // bean object that initTemplateBean and onEdited change.
        minuteClock?.setClockBean(minuteDateClockBean)
    }

    override fun createColorPickHandler(): ColorPickHandler? {
        // The handler gets both beans, so picked colours can reach both clocks.
        return ColorPickHandler(this, currentClockBean, minuteDateClockBean)
    }

    override fun updateClockColor(mColorData: ColorData) {
        miuiClockView?.setClockPalette(0, mColorData.darkClockArea, mColorData.clockPalette)
        minuteClock?.setClockPalette(0, mColorData.darkClockArea, mColorData.clockPalette)
        // True only when both views exist. If either is null, onMiuiClockViewCreated falls back to
        // the cached colours.
        successUpdateClockView = miuiClockView != null && minuteClock != null
    }

    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        // May be null if the minute clock is missing or has no container. The frame top then
        // becomes 0.
        val minuteView = minuteClock?.getIClockView(ClockViewType.CLOCK_CONTAINER)
        // Horizontally centred, spanning twice the extra width. For example, with a display 1080
        // wide and an extra width of 400, left is 140 and right is 940. The bottom is the
        // extra-height dimension itself, not an offset from the top.
        val clockFrameRect = Rect(
            (DeviceUtil.currentDisplaySize(context).width() / 2) - resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_frame_extra_width),
            if (minuteView != null) minuteView.top - resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_frame_extra_h1_margin_top) else 0,
            (DeviceUtil.currentDisplaySize(context).width() / 2) + resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_frame_extra_width),
            resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_frame_extra_height),
        )
        return mutableListOf(
            getFixationFrameParam(
                R.id.clock_frame,
                clockFrameRect,
                CustomMarginType.ALL,
            ),
        )
    }

    override fun unSupportHierarchyTypes(): Set<String> {
        return hierarchyWithNotificationTypes()
    }

    override fun templateHierarchyAvoidRect(): Rect {
        val templateWidth = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_avoid_check_width)
        // Centres the check box on the display. For example, width 1080 and template width 800
        // give left 140 and right 940.
        val templateLeft = (DeviceUtil.currentDisplaySizeByContext(context).width - templateWidth) / 2
        val templateTop = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_avoid_check_top)
        val templateHeight = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_avoid_check_height)

        return Rect(
            templateLeft,
            templateTop,
            templateLeft + templateWidth,
            templateTop + templateHeight
        )
    }

    override fun largeScreenWithNotificationAvoidRect(showNotification: Boolean): Rect {
        val notificationAvoidCheckWidth = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_notification_avoid_check_width)
        // Same centring as templateHierarchyAvoidRect, using the notification-specific dimensions.
        val notificationAvoidCheckLeft = (DeviceUtil.currentDisplaySizeByContext(context).width - notificationAvoidCheckWidth) / 2
        val notificationAvoidCheckTop = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_notification_avoid_check_top)
        val notificationAvoidCheckHeight = resources.getDimensionPixelSize(R.dimen.kg_eastern_c_style1_hierarchy_notification_avoid_check_height)

        return Rect(
            notificationAvoidCheckLeft,
            notificationAvoidCheckTop,
            notificationAvoidCheckLeft + notificationAvoidCheckWidth,
            notificationAvoidCheckTop + notificationAvoidCheckHeight
        )
    }

    override fun onEdited(code: Int, value: Any?) {
        // Super handles the code first, and only the style code is added here.
        super.onEdited(code, value)
        when (code) {
            // Clock style changed: apply it to both clocks and re-pick colors
            190 -> {
                // A value that is not an Int is ignored, so the style is left unchanged.
                if (value is Int) {
                    currentClockBean.style = value
                    minuteDateClockBean.style = value
                    onClockInfoUpdate()
                    // Runs after onClockInfoUpdate has pushed the new style to both views. It then
                    // re-picks colours from the current wallpaper, or passes null when the config
                    // or wallpaper is absent.
                    startPickColorFromWallpaper(templateConfig()?.wallpaperInfo?.currentWallpaper, false, true)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Clicks on any other view are ignored.
        if (v.id == R.id.clock_frame) {
            inTalkBackCloseDialogs()
            onClickClockFrame(v)
        }
    }

    override fun editFrameClickListener(): TraditionalChinaTemplateView {
        // Returns this view, so edit-frame clicks arrive in onClick above.
        return this
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Created lazily and cached. The style it starts with is the one current at creation, and
        // later calls return the cached editor.
        return clockStyleEditor ?: EasternArtCStyleEditor(this, this, currentClockBean.style, fontStyleEditCallback).also {
            clockStyleEditor = it
        }
    }
}
