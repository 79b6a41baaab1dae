/*
 * Builds the magazine-C lock screen clock template, which pairs the main clock view with a
 * separate date view that shares its colors. initTemplateBean copies the clock info into both
 * beans, and the style number then decides the font filter, which color parts can be edited and
 * whether the date view shows. Style edits arrive through onEdited. They update the bean, refresh
 * both views and reload the font filter only when the style really changed. Edit frames and avoid
 * rectangles are built from dimension resources and the current display width.
 */
package com.miui.keyguard.editor.edit.magazineclock

import com.miui.keyguard.editor.view.KgFrameParam
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.MAGAZINE_C_STYLE_1_FONT_FILTER
import com.miui.keyguard.editor.data.preset.MAGAZINE_C_STYLE_2_FONT_FILTER
import com.miui.keyguard.editor.data.preset.MAGAZINE_C_STYLE_3_FONT_FILTER
import com.miui.keyguard.editor.data.preset.MAGAZINE_C_STYLE_4_FONT_FILTER
import com.miui.keyguard.editor.data.preset.MAGAZINE_C_STYLE_5_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.MagazineCColorPickerHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineCAutoColorPicker
import com.miui.keyguard.editor.edit.style.MagazineCStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.ColorModificationTarget

class MagazineCTemplateView constructor(context: Context) : BaseClockView(context), OnClickListener {

    private var dateView: MiuiClockView? = null

    /**
     * Bean for the date view. It gets the same colors and effect as currentClockBean but never its
     * style, so only currentClockBean tracks the style.
     */
    private val currentDateClockBean = ClockBean(DATE_ONLY_CLOCK_ID)

    override fun getClockStyleType(): String = STYLE_TYPE_MAGAZINE_C

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_magazine_c_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_magazine_c_clock_back_content_layer
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Copies the clock info into both beans so that the date view starts with the same palette
        // and effect as the clock.
        with(templateConfig.clockInfo) {
            currentClockBean.style = style
            currentClockBean.primaryColor = primaryColor
            currentClockBean.isAutoPrimaryColor = isAutoPrimaryColor
            currentClockBean.secondaryColor = secondaryColor
            currentClockBean.isAutoSecondaryColor = isAutoSecondaryColor
            currentClockBean.blendColor = blendColor
            currentClockBean.secondaryBlendColor = secondaryBlendColor
            currentClockBean.clockEffect = clockEffect
            currentDateClockBean.primaryColor = primaryColor
            currentDateClockBean.isAutoPrimaryColor = isAutoPrimaryColor
            currentDateClockBean.blendColor = blendColor
            currentDateClockBean.clockEffect = clockEffect
            currentDateClockBean.secondaryColor = secondaryColor
            currentDateClockBean.secondaryBlendColor = secondaryBlendColor
            currentDateClockBean.isAutoSecondaryColor = isAutoSecondaryColor
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        dateView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Counts as success only when both views exist, and onMiuiClockViewCreated reads this flag
        // to decide whether to fall back to cached colors.
        successUpdateClockView =
            (miuiClockView != null && dateView != null)
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        // The !! throws if the fore or back layout lacks R.id.date_view. The view is looked up
        // before the base call, so dateView is already set if that call reaches the overrides
        // here.
        dateView = findViewById<MiuiClockView>(R.id.date_view)!!.apply {
            visibility = if (!this.isDualClock) View.VISIBLE else View.GONE
        }
        super.onMiuiClockViewCreated(templateConfig)
        if (!isDualClock) {
            dateView?.init(currentDateClockBean, false)
            updateDateViewVisible()
        }
        // When no color update reached both views, the last cached colors are applied instead.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun applyPrimaryMode() {
        // A dual clock pushes the main clock down by the dual-clock margin, while a single clock
        // sits at zero. The date view is always reset to zero.
        if (isDualClock) {
            setViewMarginTop(miuiClockView, R.dimen.kg_magazine_c_dualclock_top_margin)
        } else {
            setViewMarginTop(miuiClockView, R.dimen.kg_0dp)
        }
        setViewMarginTop(dateView, R.dimen.kg_0dp)
    }

    private fun setViewMarginTop(view: View?, dimenRes: Int) {
        view?.let { ViewUtil.setMarginTop(it, resources.getDimensionPixelSize(dimenRes)) }
    }

    /**
     * Styles 5 to 9 map in order to filters 1 to 5, so style 7 gives the style 3 filter. Any other
     * value is logged and also falls back to the style 3 filter.
     */
    override fun getFontFilter(): FontFilter = when (currentClockBean.style) {
            5 -> {
                MAGAZINE_C_STYLE_1_FONT_FILTER
            }
            6 -> {
                MAGAZINE_C_STYLE_2_FONT_FILTER
            }
            7 -> {
                MAGAZINE_C_STYLE_3_FONT_FILTER
            }
            8 -> {
                MAGAZINE_C_STYLE_4_FONT_FILTER
            }
            9 -> {
                MAGAZINE_C_STYLE_5_FONT_FILTER
            }
            else -> {
                Log.d("MagazineCTemplateView", "error style=${currentClockBean.style} use default")
                MAGAZINE_C_STYLE_3_FONT_FILTER
            }
        }

    /**
     * Rect takes left, top, right and bottom, so the height dimension becomes the bottom
     * coordinate and is not added to the top. The right edge is the display width minus an inset:
     * with a width of 1080 and an inset of 60, right is 1020.
     */
    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val magazineTimeAreaMarginTop =
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_clock_time_area_frame_margin_top)
        val magazineFrameLeft =
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_clock_time_area_frame_left)
        val magazineFrameRight = DeviceUtil.currentDisplaySize(context).width() -
                resources.getDimensionPixelSize(R.dimen.kg_magazine_c_clock_time_area_frame_right)
        val magazineFrameHeight =
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_clock_time_area_frame_height)
        val timeAreaRect = Rect(
            magazineFrameLeft,
            magazineTimeAreaMarginTop,
            magazineFrameRight,
            magazineFrameHeight
        )
        return listOf(
            getFixationFrameParam(
                R.id.kg_time_area_frame,
                timeAreaRect,
                CustomMarginType.ALL
            )
        )
    }

    /**
     * Only the time area frame reacts. Clicks on any other view are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.kg_time_area_frame) {
            onClickClockFrame(v)
        }
    }

    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        // 131: clock style changed
        if (type == 131 && value is Int) {
            val lastStyle = currentClockBean.style
            currentClockBean.style = value
            onClockInfoUpdate()
            // The font filter is rebuilt only for a real change. Moving from 6 to 6 skips it,
            // while moving from 6 to 8 loads the style 4 filter.
            if (value !is Int || lastStyle != value) {
                clockFontFilterView?.updateFontFilterData(
                    getFontFilter(),
                    colorModificationTarget
                )
            }
        }
    }

    /**
     * Styles 6 and 9 allow color edits on the primary part only. Every other style allows edits on
     * both parts.
     */
    private val colorModificationTarget: ColorModificationTarget
        get() = when (currentClockBean.style) {
            6, 9 -> {
                ColorModificationTarget.PRIMARY_PART
            }
            else -> {
                ColorModificationTarget.BOTH_PARTS
            }
        }

    /**
     * After the base refresh, the date view receives its own bean, and its visibility is
     * recomputed because the style may have changed.
     */
    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        dateView?.setClockBean(currentDateClockBean)
        updateDateViewVisible()
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler receives both beans so that a picked color can be written to the clock and
        // to the date view.
        return MagazineCColorPickerHandler(this, currentClockBean, currentDateClockBean)
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return MagazineCAutoColorPicker(context, clockStyleType, currentClockBean)
    }

    /**
     * The date view is hidden for dual clocks and for style 5. It is shown for every other
     * single-clock style.
     */
    private fun updateDateViewVisible() {
        dateView?.visibility =
            if (isDualClock || currentClockBean.style == 5) View.GONE else View.VISIBLE
    }

    override fun templateHierarchyAvoidRect(): Rect {
        val isLayoutRtl = DeviceUtil.isRtl(context)
        val top = resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_top)
        val width =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_width)
        val height =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_height)
        // In left-to-right layouts the strip starts at the left edge. In right-to-left layouts it
        // is anchored to the right edge: with a display width of 1080 and a strip width of 400,
        // left is 680 and right is 1080.
        val left = if (!isLayoutRtl) {
            0
        } else {
            DeviceUtil.currentDisplaySizeByContext(context).width - width
        }
        val right = left + width
        val bottom = top + height
        return Rect(left, top, right, bottom)
    }

    override fun largeScreenWithNotificationAvoidRect(isPortrait: Boolean): Rect {
        val avoidCheckTop =
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_hierarchy_notification_avoid_check_top)

        // Only the left edge depends on orientation. The top, width and height come from the same
        // dimensions in portrait and landscape.
        val avoidCheckLeft: Int = if (isPortrait) {
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_hierarchy_port_notification_avoid_check_left)
        } else {
            resources.getDimensionPixelSize(R.dimen.kg_magazine_c_hierarchy_land_notification_avoid_check_left)
        }
        val width =
            resources.getDimensionPixelSize(R.dimen.kg_hierarchy_notification_avoid_check_width)
        val height =
            resources.getDimensionPixelSize(R.dimen.kg_hierarchy_notification_avoid_check_height)
        val left = avoidCheckLeft
        val right = left + width
        val top = avoidCheckTop
        val bottom = top + height
        return Rect(left, top, right, bottom)
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // The editor is created once, with the style current at that moment, and later calls reuse
        // the same instance.
        clockStyleEditor = clockStyleEditor ?: MagazineCStyleEditor(
            this,
            this,
            currentClockBean.style,
            fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    /**
     * This view handles frame clicks itself, and onClick routes them.
     */
    override fun editFrameClickListener(): OnClickListener {
        return this
    }

    override fun getFilterBottomSheetAlignModel(): Int {
        return 264
    }

    override fun supportGradientBlur(): Boolean {
        return true
    }
}
