package com.miui.keyguard.editor.edit.petsclock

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
import com.miui.keyguard.editor.data.preset.PETS_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.PetsStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgFrameParam

/**
 * Template view that drives a second clock, dateClock, from the fore content layer alongside the
 * base class's miuiClockView, and keeps both clocks fed from the same clock info and colour data.
 */
class PetsTemplateView(context: Context) : BaseClockView(context), View.OnClickListener {

    private var dateClock: MiuiClockView? = null
    /**
     * Bean for the fore clock, keyed "depth_pets_secondary"; it is filled in initTemplateBean,
     * pushed to dateClock in onClockInfoUpdate and handed to ColorPickHandler, so colour picks
     * reach both clocks.
     */
    private val dateClockBean = ClockBean("depth_pets_secondary")

    override fun getFontFilter(): FontFilter = PETS_FONT_FILTER

    override fun getClockStyleType(): String {
        return "depth_pets"
    }

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Both beans receive the same style, colours, auto-colour flags, blend colours and effect,
        // which keeps the two clocks visually matched; a field added to one block needs adding to
        // the other.
        templateConfig.clockInfo.let { cinfo ->
            currentClockBean.style = cinfo.style
            currentClockBean.primaryColor = cinfo.primaryColor
            currentClockBean.isAutoPrimaryColor = cinfo.isAutoPrimaryColor
            currentClockBean.secondaryColor = cinfo.secondaryColor
            currentClockBean.isAutoSecondaryColor = cinfo.isAutoSecondaryColor
            currentClockBean.blendColor = cinfo.blendColor
            currentClockBean.secondaryBlendColor = cinfo.secondaryBlendColor
            currentClockBean.clockEffect = cinfo.clockEffect

            dateClockBean.blendColor = cinfo.blendColor
            dateClockBean.secondaryBlendColor = cinfo.secondaryBlendColor
            dateClockBean.clockEffect = cinfo.clockEffect
            dateClockBean.style = cinfo.style
            dateClockBean.primaryColor = cinfo.primaryColor
            dateClockBean.isAutoPrimaryColor = cinfo.isAutoPrimaryColor
            dateClockBean.secondaryColor = cinfo.secondaryColor
            dateClockBean.isAutoSecondaryColor = cinfo.isAutoSecondaryColor
        }
    }

    override fun initForeClock(templateView: FrameLayout) {
        // dateClock stays null if the layout has no fore_clock view, so every later use goes
        // through a null-safe call.
        dateClock = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return dateClock
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        dateClock?.run {
            // The fore clock is shown and initialised only when isDualClock is false; in
            // dual-clock mode it is hidden and never given its bean.
            visibility = if (!isDualClock) View.VISIBLE else View.GONE
        }
        if (!isDualClock) {
            dateClock?.init(dateClockBean, false)
        }
        // successUpdateClockView is set by updateClockColor, and only when both clock views exist;
        // otherwise completeWithCacheColor is called instead.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        dateClock?.setClockBean(dateClockBean)
    }


    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // The editor is created on the first call and cached in clockStyleEditor, so the style
        // passed in is the one current at that first call.
        clockStyleEditor = clockStyleEditor ?: PetsStyleEditor(this, this, currentClockBean.style, fontStyleEditCallback)
        return clockStyleEditor!!
    }

    override fun createAutoColorPicker(): AutoColorPicker? {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun createColorPickHandler(): ColorPickHandler {
        return ColorPickHandler(this, currentClockBean, dateClockBean)
    }

    /**
     * The same palette, at index 0, goes to both clocks so they stay in step.
     */
    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        dateClock?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        // Becomes true only if both views exist when the palette is applied; a null dateClock
        // leaves it false and triggers the cache-colour fallback on view creation.
        successUpdateClockView = (miuiClockView != null && dateClock != null)
    }

    override fun templateHierarchyAvoidRect(): Rect {
        val rectW = resources.getDimensionPixelSize(R.dimen.kg_pets_style_hierarchy_avoid_check_width)
        // Centres the check rect horizontally: with a display 1080 wide and rectW 600, left is 240
        // and right is 840.
        val left = (DeviceUtil.currentDisplaySizeByContext(context).width - rectW) / 2
        val rectTop = resources.getDimensionPixelSize(R.dimen.kg_pets_style_hierarchy_avoid_check_top)
        val top = rectTop
        val right = left + rectW
        val bottom = rectTop + resources.getDimensionPixelSize(R.dimen.kg_pets_style_hierarchy_avoid_check_height)
        return Rect(left, top, right, bottom)
    }

    override fun smaleScreenWithNotificationAvoidRect(): Rect {
        // The avoid rect spans the whole display, from (0, 0) to its full width and height.
        return Rect(
            0, 0,
            DeviceUtil.currentDisplaySizeByContext(context).width,
            DeviceUtil.currentDisplaySizeByContext(context).height
        )
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        // The edit frame runs across the full display width and vertically from the time view's
        // top minus the extra top margin to its bottom plus the extra bottom margin; with top 300
        // and a 40 margin, frameTop is 260.
        val fullTime = dateClock?.getIClockView(ClockViewType.FULL_TIME)
        // Without a time view the frame collapses to the top edge.
        val frameTop = if (fullTime != null) {
            fullTime.top - resources.getDimensionPixelSize(R.dimen.kg_pets_style_frame_extra_margin_top)
        } else 0
        val frameBottom = if (fullTime != null) {
            fullTime.bottom + resources.getDimensionPixelSize(R.dimen.kg_pets_style_frame_extra_margin_bottom)
        } else 0
        val rectAll = Rect(0, frameTop, DeviceUtil.currentDisplaySize(context).width(), frameBottom)
        return arrayListOf(
            getFixationFrameParam(R.id.clock_frame, rectAll, CustomMarginType.ALL)
        )
    }


    /**
     * Returning this routes frame taps to onClick below.
     */
    override fun editFrameClickListener(): PetsTemplateView {
        return this
    }


    override fun onClick(v: View?) {
        v?.run {
            // Only taps on clock_frame are handled; other views are ignored, and a null view does
            // nothing.
            if (id == R.id.clock_frame) {
                onClickClockFrame(v)
            }
        }
    }
}
