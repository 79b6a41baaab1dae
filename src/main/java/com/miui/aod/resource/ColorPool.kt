/*
 * Maps color and style names to Android resource IDs for clock colors, icon masks and the X and Y
 * clock masks. The maps are filled once in the singleton's init block and only read after that.
 * Each getter checks its own map first, then asks AodDrawables for a drawable with that name, and
 * otherwise returns a default. The default is 0 for the clock color and both clock masks, and the
 * aod_pure_color_1 drawable for icon masks. getGradientDrawableMask skips the maps and picks from
 * AodDrawables' gradient list by SunSelector's current index.
 */
package com.miui.aod.resource

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.miui.aod.R
import com.miui.aod.components.DrawableData
import com.miui.aod.widget.SunSelector

object ColorPool {
    private val colorMap = ArrayMap<String?, Int>()
    private val iconMaskMap = ArrayMap<String?, Int>()
    private val clockMaskXMap = ArrayMap<String?, Int>()
    private val clockMaskYMap = ArrayMap<String?, Int>()
    @JvmStatic
    fun getClockColor(colorName: String?) = if (colorMap.containsKey(colorName)) {
        colorMap[colorName]!!
    } else {
        if (AodDrawables.containsDrawableData(colorName)) {
            AodDrawables.getDrawableDataByName(colorName).mResId
        } else 0
    }

    @JvmStatic
    fun getIconMask(colorName: String?) =
            if (TextUtils.isEmpty(colorName) || "white" == colorName || "aod_pure_color_1" == colorName)
                R.drawable.aod_pure_color_1
            else {
                if (iconMaskMap.containsKey(colorName)) {
                    iconMaskMap[colorName]!!
                } else if (AodDrawables.containsDrawableData(colorName)) {
                    AodDrawables.getDrawableDataByName(colorName).mResId
                } else {
                    R.drawable.aod_pure_color_1
                }
            }

    @JvmStatic
    fun getGradientDrawableMask() = (AodDrawables.s24GradientDrawableList[SunSelector.getDrawableIndex()] as DrawableData).mResId

    @JvmStatic
    fun getClockMaskX(colorName: String?) = if (clockMaskXMap.containsKey(colorName)) {
        clockMaskXMap[colorName]!!
    } else {
        if (AodDrawables.containsDrawableData(colorName)) {
            AodDrawables.getDrawableDataByName(colorName).mResId
        } else 0
    }

    @JvmStatic
    fun getClockMaskY(colorName: String?) = if (clockMaskYMap.containsKey(colorName)) {
        clockMaskYMap[colorName]!!
    } else {
        if (AodDrawables.containsDrawableData(colorName)) {
            AodDrawables.getDrawableDataByName(colorName).mResId
        } else 0
    }

    /**
     * Keys put here take precedence over AodDrawables entries with the same name, because every
     * getter checks its map first.
     */
    init {
        colorMap.put("light_purple", R.color.aod_color_theme_purple)
        colorMap.put("light_blue", R.color.aod_color_theme_blue)
        colorMap.put("light_orange", R.color.aod_color_theme_orange)
        colorMap.put(
                "wave_4_clock_mask",
                R.color.wave_4_clock_mask
        )

        iconMaskMap.put("white", R.drawable.aod_pure_color_1)
        iconMaskMap.put("pink", R.drawable.aod_pure_color_7)
        iconMaskMap.put("blue", R.drawable.aod_pure_color_8)

        clockMaskXMap.put("pink", R.drawable.clock_mask_x_7)
        clockMaskXMap.put("blue", R.drawable.clock_mask_x_8)
        clockMaskXMap.put("light_purple", R.drawable.clock_mask_x_41)
        clockMaskXMap.put("light_blue", R.drawable.clock_mask_x_42)
        clockMaskXMap.put("light_orange", R.drawable.clock_mask_x_43)

        clockMaskYMap.put("pink", R.drawable.clock_mask_y_7)
        clockMaskYMap.put("blue", R.drawable.clock_mask_y_8)
    }
}
