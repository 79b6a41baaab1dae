/*
 * Clock contract that adds resource release and visibility control to the clock and
 * colour-listener contracts.
 */
package com.miui.aod.widget

/** 集合时间、日期、农历 */
interface ILinkageClock:IAodClock,OnClockColorChangeListener {
    fun releaseResources()

    fun setClockViewVisible(visible: Boolean)
}
