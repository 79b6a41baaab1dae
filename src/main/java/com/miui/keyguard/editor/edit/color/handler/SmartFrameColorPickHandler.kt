/*
 * Routes color picks for a frame clock. Primary picks change only the clock bean and redraw the
 * clock. Secondary picks also set the frame's solid color in SmartFrameInfo and redraw the frame
 * instead.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.bean.SmartFrameInfo
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.frameclock.FrameTemplateView

class SmartFrameColorPickHandler(
    private val frameTemplateView: FrameTemplateView,
    clockBean: ClockBean,
    private val smartFrameInfo: SmartFrameInfo
) : ColorPickHandler(frameTemplateView, clockBean) {

    override fun onColorSelected(data: ColorSelectBean) {
        clockBean.clockEffect = data.fontFilterId
        updateColorId(data)
        if (data.isPrimaryColor) {
            // Filter id 0 writes the plain color; any other id writes only the blend color and
            // leaves primaryColor unchanged, with no separate glow case.
            if (data.fontFilterId == 0) {
                clockBean.primaryColor = data.selectedColor
                clockBean.autoPrimaryColor = data.isAutoPickColor
            } else {
                clockBean.blendColor = data.selectedColor
                clockBean.autoPrimaryColor = data.isAutoPickColor
            }
            frameTemplateView.onClockInfoUpdate()
        } else {
            if (data.fontFilterId == 0) {
                clockBean.secondaryColor = data.selectedColor
                clockBean.autoSecondaryColor = data.isAutoPickColor
            } else {
                // As on the primary side, a non-zero filter id changes secondaryBlendColor but not
                // secondaryColor.
                clockBean.secondaryBlendColor = data.selectedColor
                clockBean.autoSecondaryColor = data.isAutoPickColor
            }
            // The secondary color also drives the frame's solid color
            smartFrameInfo.solidColor = data.selectedColor
            smartFrameInfo.isAutoSolidColor = data.isAutoPickColor
            // A secondary pick triggers onFrameInfoUpdate alone; onClockInfoUpdate is called only
            // on the primary path.
            frameTemplateView.onFrameInfoUpdate()
        }
    }
}
