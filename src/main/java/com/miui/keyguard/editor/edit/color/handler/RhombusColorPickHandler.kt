/*
 * Color-pick handler that writes secondary picks into the clock bean's plain and blend secondary
 * colors, and lets the view switch separate hour and minute coloring on or off.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.color.ColorSelectBean

class RhombusColorPickHandler(
    templateView: BaseClockView,
    clockBean: ClockBean
) : ColorPickHandler(templateView, clockBean) {

    private val currentClockBean: ClockBean = clockBean

    override fun handleSecondaryColor(data: ColorSelectBean) {
        clockBean.secondaryColor = data.selectedColor
        clockBean.secondaryBlendColor = data.selectedColor
        clockBean.autoSecondaryColor = data.isAutoPickColor
    }

    override fun onDifferentColorSelected(isDifferentColor: Boolean) {
        // currentClockBean is the same object as clockBean, so this flag lands on the bean the
        // base handler edits; the redraw follows at once.
        currentClockBean.isDiffHourMinuteColor = isDifferentColor
        templateView.onClockInfoUpdate()
    }

}
