/*
 * Style info for the main pets clock; its only addition is the layout resource id returned by
 * getLayoutId.
 */
package com.miui.clock.pets

import com.miui.clock.R
import com.miui.clock.module.ClockBean

/**
 * 钟表样式信息
 */
class DepthPetsClockInfo (
    clockBean: ClockBean,
    type: Int
) : DepthPetsClockBaseInfo(clockBean, type) {

    override fun getLayoutId(): Int {
        return R.layout.layout_depth_pets_clock_view
    }
}
