/*
 * Shared style info for both pets clock variants, adding primary and secondary color fields that
 * start as white.
 */
package com.miui.clock.pets

import android.graphics.Color
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockStyleInfo

/**
 * 钟表基类信息
 */
abstract class DepthPetsClockBaseInfo(
    clockBean: ClockBean,
    type: Int
) : ClockStyleInfo(clockBean, type) {
    var currentPrimaryColor: Int = Color.WHITE
    var currentSecondaryColor: Int = Color.WHITE
}
