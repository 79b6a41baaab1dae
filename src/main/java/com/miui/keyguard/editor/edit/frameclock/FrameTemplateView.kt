/*
 * Template view for the framed clock. initTemplateBean loads the saved clock colours and frame
 * state, and the smart-frame picker and handler colour the clock. onEdited and onFrameInfoUpdate
 * keep the frame's shape and tint in step with smartFrameInfo. One SmartFrameInfo object is shared
 * by this view and the colour handler, and every change to it is followed by onFrameInfoUpdate so
 * that the drawn frame and the edited mark follow.
 */
package com.miui.keyguard.editor.edit.frameclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.SmartFrameInfo
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.SmartFrameColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.SmartFrameAutoColorPicker
import com.miui.keyguard.editor.edit.style.SmartFrameStyleEditor
import com.miui.keyguard.editor.view.KgFrameParam

/**
 * The "smart_frame" clock: a clock inside a frame whose shape (code 150) and solid colour the
 * user picks. The frame follows the picked secondary colour while its colour is automatic.
 */
class FrameTemplateView(context: Context) : BaseClockView(context), View.OnClickListener {
    /**
     * Replaced by the template's own object in initTemplateBean when the template has one. Only
     * shape, isAutoSolidColor and solidColor are read or written here.
     */
    private var smartFrameInfo: SmartFrameInfo = SmartFrameInfo(0, true, 2)
    /**
     * Set once the clock view exists; until then getEditFrames offers no frame.
     */
    private var clockContainer: View? = null

    override fun backContentLayerId() = R.layout.kg_layout_clock_back_content_layer

    override fun foreContentLayerId() = R.layout.kg_layout_clock_fore_content_layer

    override fun getClockStyleType(): String = "smart_frame"

    override fun createAutoColorPicker(): AutoColorPicker =
        SmartFrameAutoColorPicker(context, getClockStyleType(), templateConfig())

    /**
     * The handler gets the smartFrameInfo object that is current at this call. Because
     * initTemplateBean replaces that reference, a handler made before it would keep the default
     * object.
     */
    override fun createColorPickHandler(): ColorPickHandler =
        SmartFrameColorPickHandler(this, currentClockBean, smartFrameInfo)

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        templateConfig.smartFrame?.let { smartFrameInfo = it }
        // Copies each saved clock setting onto the editing bean, field by field.
        currentClockBean.apply {
            style = templateConfig.clockInfo.style
            primaryColor = templateConfig.clockInfo.primaryColor
            isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
            secondaryColor = templateConfig.clockInfo.secondaryColor
            isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
            blendColor = templateConfig.clockInfo.blendColor
            secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
            clockEffect = templateConfig.clockInfo.clockEffect
        }
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        clockContainer = miuiClockView
        // updateClockColor leaves this flag false when it ran before miuiClockView existed, so in
        // that case the colours are applied from the cache.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun updateClockColor(colorData: ColorData) {
        // The random colour type selects the clock's colours from the palette, and the dark flag
        // is always false for this clock.
        miuiClockView?.setClockPalette(colorData.randomColorType, false, colorData.clockPalette)
        successUpdateClockView = miuiClockView != null
        // A zero secondary colour counts as no colour picked and leaves the tint alone, and a
        // manual solid colour is never overwritten. An automatic retint also marks the template
        // edited through onFrameInfoUpdate.
        if (smartFrameInfo.isAutoSolidColor && colorData.secondaryColor != 0) {
            smartFrameInfo.solidColor = colorData.secondaryColor
            onFrameInfoUpdate()
        }
    }

    /**
     * Redraws the frame from smartFrameInfo and marks the template edited.
     */
    fun onFrameInfoUpdate() {
        markEdited()
        // Tints the frame view's background. If there is no frame view or no background, nothing
        // is drawn.
        findViewById<View>(R.id.clock_frame)?.let {
            it.background?.setTint(smartFrameInfo.solidColor)
            it.invalidate()
        }
    }

    override fun onEdited(type: Int, value: Any?) {
        // Code 150 with an Int value changes the frame shape and is not passed to super. Any other
        // code, or a non-Int value for 150, goes to the base handling.
        if (type == 150 && value is Int) {
            smartFrameInfo.shape = value
            onFrameInfoUpdate()
            return
        }
        super.onEdited(type, value)
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        // The frame hugs the clock view's bounds in its parent's coordinates and allows custom
        // margins on all sides.
        val container = clockContainer ?: return emptyList()
        return listOf(
            getFixationFrameParam(
                R.id.clock_frame,
                Rect(container.left, container.top, container.right, container.bottom),
                CustomMarginType.ALL
            )
        )
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.clock_frame) {
            onClickClockFrame(view)
        }
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Created once with the shape current at that moment, then reused even if the shape
        // changes later.
        clockStyleEditor = clockStyleEditor ?: SmartFrameStyleEditor(this, smartFrameInfo.shape)
        return clockStyleEditor!!
    }

    override fun editFrameClickListener(): View.OnClickListener = this
}
