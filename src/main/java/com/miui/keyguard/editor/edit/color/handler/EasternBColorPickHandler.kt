/*
 * Keeps the base handling for the primary color and writes the secondary color the same way for
 * every font filter. For glow filter 3, the secondary side therefore gets no getGlowParam
 * conversion, and its auto flag follows the bean instead of being forced off.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.color.ColorSelectBean

class EasternBColorPickHandler(
    templateView: BaseClockView,
    clockBean: ClockBean,
    foreClockBean: ClockBean
) : ColorPickHandler(templateView, clockBean, foreClockBean) {

    /**
     * This is the same object as the inherited clockBean.
     */
    private val currentClockBean = clockBean

    override fun handleSecondaryColor(data: ColorSelectBean) {
        currentClockBean.setSecondaryColor(data.selectedColor)
        currentClockBean.setSecondaryBlendColor(data.selectedColor)
        currentClockBean.setAutoSecondaryColor(data.isAutoPickColor)
        foreClockBean?.setSecondaryColor(data.selectedColor)
        foreClockBean?.setSecondaryBlendColor(data.selectedColor)
        foreClockBean?.setAutoSecondaryColor(data.isAutoPickColor)
    }
}
