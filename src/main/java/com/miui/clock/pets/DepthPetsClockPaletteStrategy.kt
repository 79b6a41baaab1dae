/*
 * Maps each color mode and dark flag to an ARGB color for the pets clock by reading tone keys from
 * the palette map. PURE and OVERLAY mostly read palette tones, while BLUR_BLEND often uses fixed
 * colors. Several getters delegate: blur and magazine colors reuse the primary getter for PURE and
 * OVERLAY, and the blur secondary always equals the blur primary. The palette must be set before
 * any getter is called, or every palette lookup yields 0.
 */
package com.miui.clock.pets

import android.graphics.Color
import com.miui.clock.palette.ClockColorMode
import com.miui.clock.palette.ClockPaletteStrategy

class DepthPetsClockPaletteStrategy : ClockPaletteStrategy {

    /**
     * A null map or a missing key gives 0, which is a fully transparent color.
     */
    override var palette: MutableMap<String, Int>? = null

    override fun getAutoPrimaryColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            // For example, PURE with isDark true reads "secondary85" and with isDark false reads
            // "secondary40"; if "secondary85" is absent, the result is 0.
            ClockColorMode.PURE -> if (isDark) palette?.get("secondary85") ?: 0
                else palette?.get("secondary40") ?: 0

            ClockColorMode.OVERLAY -> if (isDark) palette?.get("secondary95") ?: 0
                else palette?.get("secondary15") ?: 0

            // BLUR_BLEND ignores both the palette and the dark flag here.
            ClockColorMode.BLUR_BLEND -> Color.WHITE
        }
    }

    override fun getAutoSecondaryColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            ClockColorMode.PURE -> if (isDark) palette?.get("secondary98") ?: 0
                else palette?.get("secondary20") ?: 0
            ClockColorMode.OVERLAY -> {
                if (isDark) palette?.get("secondary85") ?: 0
                else palette?.get("secondary30") ?: 0
            }
            ClockColorMode.BLUR_BLEND -> Color.parseColor("#FF808080")
        }
    }

    override fun getAutoBlurPrimaryColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            ClockColorMode.PURE -> getAutoPrimaryColor(ClockColorMode.PURE, isDark)
            ClockColorMode.OVERLAY -> getAutoPrimaryColor(ClockColorMode.OVERLAY, isDark)
            ClockColorMode.BLUR_BLEND -> {
                if (isDark) Color.parseColor("#FFABABAB")
                else palette?.get("neutral-variant30") ?: 0
            }
        }
    }

    /**
     * Same result as getAutoBlurPrimaryColor for every mode.
     */
    override fun getAutoBlurSecondaryColor(mode: ClockColorMode, isDark: Boolean): Int {
        return getAutoBlurPrimaryColor(mode, isDark)
    }

    override fun getAutoAodBlurColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            // PURE gives 0 for AOD blur, in this getter and in getAutoAodBlurSecondaryColor.
            ClockColorMode.PURE -> {
                0
            }

            // The lookup chains through the blur and primary getters, so OVERLAY with isDark true
            // ends at palette key "secondary95".
            ClockColorMode.OVERLAY -> {
                getAutoBlurPrimaryColor(ClockColorMode.OVERLAY, isDark)
            }

            ClockColorMode.BLUR_BLEND -> {
                if (isDark) Color.parseColor("#FFBEBEBE")
                else palette?.get("secondary80") ?: 0
            }
        }
    }

    override fun getAutoAodBlurSecondaryColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            ClockColorMode.PURE -> {
                0
            }

            ClockColorMode.OVERLAY -> {
                // This goes through blur secondary to blur primary, so for OVERLAY it equals
                // getAutoAodBlurColor.
                getAutoBlurSecondaryColor(ClockColorMode.OVERLAY, isDark)
            }

            ClockColorMode.BLUR_BLEND -> {
                if (isDark) Color.parseColor("#FF808080")
                else palette?.get("secondary60") ?: 0
            }
        }
    }

    override fun getAutoOriginMagazineColor(mode: ClockColorMode, isDark: Boolean): Int {
        return when (mode) {
            ClockColorMode.PURE -> getAutoPrimaryColor(ClockColorMode.PURE, isDark)
            ClockColorMode.OVERLAY -> getAutoPrimaryColor(ClockColorMode.OVERLAY, isDark)
            ClockColorMode.BLUR_BLEND -> {
                // BLUR_BLEND uses the same keys as the PURE secondary color.
                if (isDark) palette?.get("secondary98") ?: 0
                else palette?.get("secondary20") ?: 0
            }
        }
    }
}
