/*
 * Chooses a palette strategy by clock type and applies it to a clock's style info. setClockPalette
 * reads a ColorConfig from the style info and lets the strategy work out the colours. It keeps the
 * result in colorConfig and writes it back into the same style info.
 */
package com.miui.clock.palette

import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.pets.DepthPetsClockPaletteStrategy

class ClockPaletteManager(clockType: String) {
    /**
     * Only "depth_pets" maps to a strategy, and setClockPalette requires one.
     */
    private val strategy: ClockPaletteStrategy? = ClockPaletteStrategyFactory.getStrategy(clockType)

    var colorConfig: ColorConfig? = null
        private set

    fun setClockPalette(
        systemState: SystemState,
        clockInfo: ClockStyleInfo,
        wallpaperDark: Boolean,
        palette: Map<String, Int>?,
    ) {
        val currentConfig = ColorConfig.fromClockStyleInfo(clockInfo, wallpaperDark)
        colorConfig = strategy!!.determineColors(systemState, currentConfig, palette)
        ColorConfig.updateClockStyleInfo(clockInfo, colorConfig!!)
    }

    object ClockPaletteStrategyFactory {
        fun getStrategy(clockType: String): ClockPaletteStrategy? {
            return when (clockType) {
                // 宠物表盘
                "depth_pets" -> DepthPetsClockPaletteStrategy()
                else -> null
            }
        }
    }
}
