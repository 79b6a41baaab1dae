/*
 * Supplies the pets AOD clock layout resource and inherits everything else from
 * DepthPetsClockBaseInfo.
 */
package com.miui.clock.pets

import com.miui.clock.R
import com.miui.clock.module.ClockBean

class DepthPetsAodClockInfo(
    clockBean: ClockBean,
    type: Int
) : DepthPetsClockBaseInfo(clockBean, type) {

    override fun getLayoutId(): Int {
        return R.layout.layout_depth_pets_aod_clock_view
    }
}
