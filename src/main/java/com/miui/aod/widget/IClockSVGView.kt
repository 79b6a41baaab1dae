package com.miui.aod.widget

/**
 * A clock drawn from SVG digits: it takes one colour per part (hour tens, hour ones, minute tens,
 * minute ones, colon).
 */
interface IClockSVGView {
    fun setColor(colors: IntArray)
}
