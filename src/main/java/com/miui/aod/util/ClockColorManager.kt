/*
 * Maps a hue value to one of fifteen fixed five-color palettes and keeps a list of listeners that
 * are told when the clock color should be refreshed. The hue comes from wallpaperHue, which reads
 * an "image-hue" entry from one of two maps on AODApplicationDelegate, chosen by
 * Utils.isAodProcess(). Callers then pass that hue to getClockTimeColor. Listeners are added and
 * removed through the register methods and called by notifyClockColorChange. Nothing in this
 * object calls that method itself, so callers decide when a change is announced.
 */
package com.miui.aod.util

import android.graphics.Color
import com.miui.aod.AODApplicationDelegate
import com.miui.aod.Utils
import com.miui.aod.widget.OnClockColorChangeListener

object ClockColorManager {

    /**
     * Each palette holds exactly five opaque ARGB ints, parsed once when the object is first
     * initialized; Color.parseColor gives six-digit hex strings full alpha. This default set is
     * returned for a null hue and for any value outside 0..359, such as -1 or 360.
     */
    private val SVG_CLOCK_TIME_COLOR_DEFAULT_RESOURCE =
        intArrayOf(
            Color.parseColor("#D2E4FD"),
            Color.parseColor("#B3CEF1"),
            Color.parseColor("#E0EDFF"),
            Color.parseColor("#96B8E7"),
            Color.parseColor("#5087FF"),
        )

    /**
     * Palettes 1 to 14 follow the hue ranges in getClockTimeColor in numeric order, so palette 1
     * covers 0..20 and palette 14 covers 331..359.
     */
    private val SVG_CLOCK_TIME_COLOR_1_RESOURCE =
        intArrayOf(
            Color.parseColor("#FF9055"),
            Color.parseColor("#FA5B50"),
            Color.parseColor("#FF7E57"),
            Color.parseColor("#F65151"),
            Color.parseColor("#FFD84B"),
        )

    private val SVG_CLOCK_TIME_COLOR_2_RESOURCE =
        intArrayOf(
            Color.parseColor("#FFAA55"),
            Color.parseColor("#FF764F"),
            Color.parseColor("#FFAB4C"),
            Color.parseColor("#FFC44E"),
            Color.parseColor("#FC2A51"),
        )

    private val SVG_CLOCK_TIME_COLOR_3_RESOURCE =
        intArrayOf(
            Color.parseColor("#FFD755"),
            Color.parseColor("#FFB554"),
            Color.parseColor("#F2E662"),
            Color.parseColor("#F8D54B"),
            Color.parseColor("#FA3D30"),
        )

    private val SVG_CLOCK_TIME_COLOR_4_RESOURCE =
        intArrayOf(
            Color.parseColor("#BCFD9B"),
            Color.parseColor("#EBFD76"),
            Color.parseColor("#69FA69"),
            Color.parseColor("#36FF9B"),
            Color.parseColor("#FF7700"),
        )

    private val SVG_CLOCK_TIME_COLOR_5_RESOURCE =
        intArrayOf(
            Color.parseColor("#79F88E"),
            Color.parseColor("#29F5B1"),
            Color.parseColor("#29EADA"),
            Color.parseColor("#05DFAF"),
            Color.parseColor("#EEFF00"),
        )

    private val SVG_CLOCK_TIME_COLOR_6_RESOURCE =
        intArrayOf(
            Color.parseColor("#4CE8E8"),
            Color.parseColor("#60EEC3"),
            Color.parseColor("#3BF0E7"),
            Color.parseColor("#4FDDFD"),
            Color.parseColor("#FFD154"),
        )

    private val SVG_CLOCK_TIME_COLOR_7_RESOURCE =
        intArrayOf(
            Color.parseColor("#2CB9FF"),
            Color.parseColor("#4DE1FF"),
            Color.parseColor("#269AFF"),
            Color.parseColor("#4EC4FF"),
            Color.parseColor("#F1FF54"),
        )

    private val SVG_CLOCK_TIME_COLOR_8_RESOURCE =
        intArrayOf(
            Color.parseColor("#4DAFFF"),
            Color.parseColor("#4D79FF"),
            Color.parseColor("#3B97FF"),
            Color.parseColor("#32BBFF"),
            Color.parseColor("#66FFF2"),
        )

    private val SVG_CLOCK_TIME_COLOR_9_RESOURCE =
        intArrayOf(
            Color.parseColor("#3EA8FF"),
            Color.parseColor("#5568FF"),
            Color.parseColor("#5194FF"),
            Color.parseColor("#7D63FE"),
            Color.parseColor("#F06CFF"),
        )

    private val SVG_CLOCK_TIME_COLOR_10_RESOURCE =
        intArrayOf(
            Color.parseColor("#B46DFB"),
            Color.parseColor("#8066FF"),
            Color.parseColor("#6480FF"),
            Color.parseColor("#8C57FE"),
            Color.parseColor("#FF61B0"),
        )

    private val SVG_CLOCK_TIME_COLOR_11_RESOURCE =
        intArrayOf(
            Color.parseColor("#CE5BF8"),
            Color.parseColor("#E57EFA"),
            Color.parseColor("#A560FF"),
            Color.parseColor("#855DFF"),
            Color.parseColor("#3FA5FF"),
        )

    private val SVG_CLOCK_TIME_COLOR_12_RESOURCE =
        intArrayOf(
            Color.parseColor("#F88BFE"),
            Color.parseColor("#C756FF"),
            Color.parseColor("#FD68FD"),
            Color.parseColor("#FB84D9"),
            Color.parseColor("#5B3AFE"),
        )

    private val SVG_CLOCK_TIME_COLOR_13_RESOURCE =
        intArrayOf(
            Color.parseColor("#FD69B5"),
            Color.parseColor("#FC64FC"),
            Color.parseColor("#FD80C9"),
            Color.parseColor("#FA7B94"),
            Color.parseColor("#832BFF"),
        )

    private val SVG_CLOCK_TIME_COLOR_14_RESOURCE =
        intArrayOf(
            Color.parseColor("#F759A0"),
            Color.parseColor("#FF7587"),
            Color.parseColor("#FE6296"),
            Color.parseColor("#F15365"),
            Color.parseColor("#5E84FF"),
        )

    /**
     * A plain list kept in registration order. The same listener can be added twice and is then
     * called twice per notification, while remove drops only its first occurrence and ignores
     * listeners that are not present.
     */
    private val mClockColorChangeListeners = ArrayList<OnClockColorChangeListener>()

    /**
     * Null when the map for the current process is null or has no "image-hue" entry; the as Int?
     * cast expects the stored value to be an Int or null.
     */
    val wallpaperHue: Int?
        get() = if (Utils.isAodProcess())
            AODApplicationDelegate.mFullImageRect?.get("image-hue") as Int?
        else AODApplicationDelegate.mRealFullImageMap?.get("image-hue") as Int?

    // Picks the clock palette for a wallpaper hue in degrees; null or out of range uses the default.
    fun getClockTimeColor(hue: Int?): IntArray {
        // The ranges are checked top to bottom but are contiguous and disjoint over 0..359, so at
        // most one matches; a null hue matches none because contains on a nullable Int is false
        // for null. For example, hue 215 falls in 201..220 and returns palette 8, hue 21 returns
        // palette 2, and hue 360 reaches the else branch. The stored array itself is returned, so
        // a caller writing into it changes that palette for every later caller.
        return when {
            hue in 0..20 -> SVG_CLOCK_TIME_COLOR_1_RESOURCE
            hue in 21..40 -> SVG_CLOCK_TIME_COLOR_2_RESOURCE
            hue in 41..65 -> SVG_CLOCK_TIME_COLOR_3_RESOURCE
            hue in 66..100 -> SVG_CLOCK_TIME_COLOR_4_RESOURCE
            hue in 101..140 -> SVG_CLOCK_TIME_COLOR_5_RESOURCE
            hue in 141..170 -> SVG_CLOCK_TIME_COLOR_6_RESOURCE
            hue in 171..200 -> SVG_CLOCK_TIME_COLOR_7_RESOURCE
            hue in 201..220 -> SVG_CLOCK_TIME_COLOR_8_RESOURCE
            hue in 221..250 -> SVG_CLOCK_TIME_COLOR_9_RESOURCE
            hue in 251..270 -> SVG_CLOCK_TIME_COLOR_10_RESOURCE
            hue in 271..290 -> SVG_CLOCK_TIME_COLOR_11_RESOURCE
            hue in 291..310 -> SVG_CLOCK_TIME_COLOR_12_RESOURCE
            hue in 311..330 -> SVG_CLOCK_TIME_COLOR_13_RESOURCE
            hue in 331..359 -> SVG_CLOCK_TIME_COLOR_14_RESOURCE
            else -> SVG_CLOCK_TIME_COLOR_DEFAULT_RESOURCE
        }
    }

    fun registerClockColorChangeListener(listener: OnClockColorChangeListener) {
        mClockColorChangeListeners.add(listener)
    }

    fun unregisterClockColorChangeListener(listener: OnClockColorChangeListener) {
        mClockColorChangeListeners.remove(listener)
    }

    fun notifyClockColorChange() {
        // Each registered listener receives -1 in registration order; no palette or hue is
        // computed or passed here.
        mClockColorChangeListeners.forEach { it.updateClockColor(-1) }
    }
}
