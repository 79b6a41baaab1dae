/*
 * Rhombus-style clock template for the keyguard editor, built on BaseClockView. Its clock settings
 * are copied from a TemplateConfig into currentClockBean, and a lazily built
 * RhombusClockStyleEditor shows that bean's style. An edit of type 120 writes a new style back
 * into the bean and calls onClockInfoUpdate. Colors reach the MIUI clock view through
 * updateClockColor. getEditFrames derives one clock frame from the full-time clock view's bounds,
 * and because editFrameClickListener returns this, taps on that frame arrive in onClick.
 */
package com.miui.keyguard.editor.edit.rhombusclock

import com.miui.keyguard.editor.view.KgFrameParam
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.RHOMBUS_TEMPLATE_FONT_FILTER
import com.miui.keyguard.editor.data.preset.RHOMBUS_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.RhombusColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.RhombusAutoColorPicker
import com.miui.keyguard.editor.utils.ViewUtil

class RhombusTemplateView(context: Context) : BaseClockView(context), OnClickListener {
    /**
     * Resized and given a new top margin from dimension resources on each screen size change;
     * while null, onScreenSizeChanged leaves it alone.
     */
    private var clickHotspotView: View? = null
    /**
     * Refreshed with the FULL_TIME clock view each time onMiuiClockViewCreated runs.
     */
    private var rhombusClockView: View? = null

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Runs after super, so these nine clockInfo fields replace whatever the base class put
        // into the bean.
        currentClockBean.run {
            style = templateConfig.clockInfo.style
            primaryColor = templateConfig.clockInfo.primaryColor
            secondaryColor = templateConfig.clockInfo.secondaryColor
            isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
            isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
            isDiffHourMinuteColor = templateConfig.clockInfo.isDiffHourMinuteColor
            blendColor = templateConfig.clockInfo.blendColor
            secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
            clockEffect = templateConfig.clockInfo.clockEffect
        }
    }

    override fun getClockStyleType(): String {
        return "rhombus"
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Keeps an existing editor and builds one only on first use.
        clockStyleEditor = clockStyleEditor ?: RhombusClockStyleEditor(this, this, fontStyleEditCallback)
        (clockStyleEditor as RhombusClockStyleEditor).select(currentClockBean.style)
        return clockStyleEditor!!
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // successUpdateClockView is set by updateClockColor; when it is false, the cached colors
        // are applied instead.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
        rhombusClockView = miuiClockView?.getIClockView(ClockViewType.FULL_TIME)
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler gets the same currentClockBean instance, so its picks and this view see one
        // bean.
        return RhombusColorPickHandler(this, currentClockBean)
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return RhombusAutoColorPicker(
            context,
            clockStyleType,
            currentClockBean
        )
    }

    override fun applyTemplateInfo(config: TemplateConfig?) {

        super.applyTemplateInfo(config)
        config?.run {
            val info = wallpaperInfo
            info?.let {
                // 20000 is the hierarchy magic type, which this template cannot show
                if (it.magicType == 20000) {
                    // Without this, a hierarchy wallpaper would be kept even though
                    // supportHierarchy returns false.
                    it.resetMagicType("RhombusTemplateView don't support hierarchy")
                }
            }
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        // Writes palette slot 0 with the dark-area flag and palette from colorData.
        miuiClockView?.setClockPalette(
            0, colorData.darkClockArea, colorData.clockPalette
        )
        miuiClockView?.setInfoTextColorDark(colorData.darkInfoText)
        // True only when the clock view existed for the calls above; onMiuiClockViewCreated checks
        // this flag.
        successUpdateClockView = miuiClockView != null
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            R.id.clock_frame -> {
                // Open dialogs are closed before the frame click is handled.
                inTalkBackCloseDialogs()
                onClickClockFrame(view)
            }
        }
    }

    override fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {
        super.onScreenSizeChangedWhenEditable(newConfig)
        (clockStyleEditor as? RhombusClockStyleEditor)?.initViews()
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {

        val clockView = miuiClockView?.getIClockView(ClockViewType.FULL_TIME)

        // With clock top 100 and a margin of 20, the frame's top is 120; a missing clock view
        // gives 0 here and in the other three edges.
        val top =
            clockView?.top?.plus(context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_bottom_style_margin_top)) ?: 0
        // This is the clock's height minus the margin, not its bottom edge: for top 100, bottom
        // 500 and margin 30 it gives 370.
        val bottom = clockView?.let {
            it.bottom - it.top - context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_font_style_margin_bottom)
        } ?: 0
        val left =
            clockView?.left?.plus(context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_style_frame_margin)) ?: 0
        val right =
            clockView?.right?.minus(context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_style_frame_margin)) ?: 0

        val rect = Rect(left, top, right, bottom)
        return listOf(
            getFixationFrameParam(R.id.clock_frame, rect, CustomMarginType.ALL)
        )
    }

    override fun onScreenSizeChanged(newConfig: Configuration) {
        super.onScreenSizeChanged(newConfig)
        clickHotspotView?.run {
            val params = layoutParams
            params.width =
                context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_click_hotspot_width)
            params.height =
                context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_click_hotspot_height)
            // Assigning layoutParams back is what makes the new width and height take effect.
            layoutParams = params
            ViewUtil.setMarginTop(
                this,
                context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_click_hotspot_margin_top)
            )
        }
    }

    override fun getWallpaperFilter(): List<WallpaperFilter> {
        return RHOMBUS_WALLPAPER_FILTER_DATA
    }

    override fun getFontFilter(): FontFilter {
        return RHOMBUS_TEMPLATE_FONT_FILTER
    }

    override fun editFrameClickListener(): OnClickListener? {
        return this
    }

    override fun onEdited(dataType: Int, data: Any?) {

        super.onEdited(dataType, data)
        //更新字体
        when (dataType) {

            // Only Int payloads change the style; any other data for this type is ignored.
            120 -> {
                if (data is Int) {
                    currentClockBean.style = data
                    onClockInfoUpdate()
                }
            }

        }
    }

    /**
     * Reported as unsupported, which matches the magic-type reset in applyTemplateInfo.
     */
    override fun supportHierarchy(): Boolean {
        return false
    }

    override fun supportGradientBlur(): Boolean {
        return true

    }

    /**
     * Layout used as the back content layer of this template.
     */
    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_rhombus_clock_back_content_layer
    }

}
