/*
 * Color-pick handler that overrides only the secondary-color step, writing the picked color as
 * both the plain and the blend secondary color, with its auto flag, to the clock bean and to the
 * optional foreClockBean.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.color.ColorSelectBean

class PadAColorPickHandler(
    templateView: BaseClockView,
    clockBean: ClockBean,
    bean: ClockBean?
) : ColorPickHandler(templateView, clockBean, bean) {

    override fun handleSecondaryColor(data: ColorSelectBean) {
        clockBean.secondaryColor = data.selectedColor
        clockBean.secondaryBlendColor = data.selectedColor
        clockBean.autoSecondaryColor = data.isAutoPickColor
        // Safe calls skip these writes when foreClockBean is null.
        foreClockBean?.secondaryColor = data.selectedColor
        foreClockBean?.secondaryBlendColor = data.selectedColor
        foreClockBean?.autoSecondaryColor = data.isAutoPickColor
    }
}
