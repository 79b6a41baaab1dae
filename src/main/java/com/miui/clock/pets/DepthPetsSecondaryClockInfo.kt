/*
 * Style info for the secondary pets clock; it only supplies the layout resource id of the
 * secondary clock view.
 */
package com.miui.clock.pets

import com.miui.clock.R
import com.miui.clock.module.ClockBean

/**
 * 数字时间样式信息
 */
class DepthPetsSecondaryClockInfo(
    clockBean: ClockBean,
    type: Int
) : DepthPetsClockBaseInfo(clockBean, type) {

    override fun getLayoutId(): Int {
        return R.layout.layout_depth_pets_secondary_clock_view;
    }
}
