/*
 * JvmName makes Java callers see these top-level lists in the class WallpaperFilterKt. The default
 * and rhombus lists filter their entries through clearNotSupport on their first read. That read
 * therefore needs EditorApplicationProxy.application to be set already, and it looks up the
 * WallpaperController. The doodle list never queries the controller. Kotlin's lazy is synchronized
 * by default, so concurrent first reads build each list only once. Each list's contents are fixed
 * by the controller's state at the moment of its own first read.
 */
@file:JvmName("WallpaperFilterKt")

package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil

/**
 * Built once, on first read, from whatever the controller can preview at that moment. Later
 * changes to that set are not picked up. Every caller shares this one mutable list, so edits made
 * by one are seen by all.
 */
val DEFAULT_WALLPAPER_FILTER_DATA: MutableList<WallpaperFilter> by lazy {
    // Only the raw entry, id 0, can support hierarchy here, and only on devices that pass the
    // hierarchy check. Ids 50000 and 50001 share one label, as do 70000 and 70001, so a label
    // alone does not identify a filter.
    clearNotSupport(
        mutableListOf(
            WallpaperFilter(
                MagicType.TYPE_ORIGIN,
                R.drawable.kg_icon_wallpaper_effect_raw_filter1,
                R.string.kg_wallpaper_filter_type_raw,
                DeviceUtil.isSupportHierarchyDevices()
            ), WallpaperFilter(
                MagicType.TYPE_BLURRED_1,
                R.drawable.kg_icon_wallpaper_effect_obscure_filter1,
                R.string.kg_wallpaper_filter_type_obscure
            ), WallpaperFilter(
                MagicType.TYPE_FOCUS,
                R.drawable.kg_icon_wallpaper_effect_focus_filter1,
                R.string.kg_wallpaper_filter_type_focus
            ), WallpaperFilter(
                MagicType.TYPE_FRONT_BACK_1,
                R.drawable.kg_icon_wallpaper_effect_front_back_filter1,
                R.string.kg_wallpaper_filter_type_focus
            ), WallpaperFilter(
                MagicType.TYPE_WATER_1,
                R.drawable.kg_icon_wallpaper_effect_water_filter1,
                R.string.kg_wallpaper_filter_type_water
            ), WallpaperFilter(
                MagicType.TYPE_WATER_2,
                R.drawable.kg_icon_wallpaper_effect_water_filter2,
                R.string.kg_wallpaper_filter_type_water
            ), WallpaperFilter(
                MagicType.TYPE_CRYSTALLIZED,
                R.drawable.kg_icon_wallpaper_effect_crystallized_filter1,
                R.string.kg_wallpaper_filter_type_crystallized,
                supportMatte = true
            ), WallpaperFilter(
                MagicType.TYPE_STRIPED_LENS,
                R.drawable.kg_icon_wallpaper_effect_striped_lens_filter1,
                R.string.kg_wallpaper_filter_type_striped_lens
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_1,
                R.drawable.kg_icon_wallpaper_effect_glass_filter1,
                R.string.kg_wallpaper_filter_type_striped_glass_striola,
                supportMatte = true
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_2,
                R.drawable.kg_icon_wallpaper_effect_glass_filter2,
                R.string.kg_wallpaper_filter_type_striped_glass_thick_stripes,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_3,
                R.drawable.kg_icon_wallpaper_effect_glass_filter3,
                R.string.kg_wallpaper_filter_type_striped_glass_prism,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_4,
                R.drawable.kg_icon_wallpaper_effect_glass_filter4,
                R.string.kg_wallpaper_filter_type_striped_glass_filament,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_5,
                R.drawable.kg_icon_wallpaper_effect_glass_filter5,
                R.string.kg_wallpaper_filter_type_striped_glass_ripple,
                supportMatte = true,
            ),
        )
    )
}

/**
 * Has the same ids in the same order as the default list, except that its raw entry never supports
 * hierarchy. It is also built once, on first read, and shared as a mutable list.
 */
val RHOMBUS_WALLPAPER_FILTER_DATA: MutableList<WallpaperFilter> by lazy {
    // This filtering runs on this property's own first read, separately from the default list. The
    // two lists can therefore differ if the controller's previewable set changed between those
    // first reads. For example, if the controller can preview only TYPE_ORIGIN and TYPE_FOCUS,
    // this list keeps just those two entries, raw first, because removeIf keeps the original
    // order.
    clearNotSupport(
        mutableListOf(
            WallpaperFilter(
                MagicType.TYPE_ORIGIN,
                R.drawable.kg_icon_wallpaper_effect_raw_filter1,
                R.string.kg_wallpaper_filter_type_raw
            ), WallpaperFilter(
                MagicType.TYPE_BLURRED_1,
                R.drawable.kg_icon_wallpaper_effect_obscure_filter1,
                R.string.kg_wallpaper_filter_type_obscure
            ), WallpaperFilter(
                MagicType.TYPE_FOCUS,
                R.drawable.kg_icon_wallpaper_effect_focus_filter1,
                R.string.kg_wallpaper_filter_type_focus
            ), WallpaperFilter(
                MagicType.TYPE_FRONT_BACK_1,
                R.drawable.kg_icon_wallpaper_effect_front_back_filter1,
                R.string.kg_wallpaper_filter_type_focus
            ), WallpaperFilter(
                MagicType.TYPE_WATER_1,
                R.drawable.kg_icon_wallpaper_effect_water_filter1,
                R.string.kg_wallpaper_filter_type_water
            ), WallpaperFilter(
                MagicType.TYPE_WATER_2,
                R.drawable.kg_icon_wallpaper_effect_water_filter2,
                R.string.kg_wallpaper_filter_type_water
            ), WallpaperFilter(
                MagicType.TYPE_CRYSTALLIZED,
                R.drawable.kg_icon_wallpaper_effect_crystallized_filter1,
                R.string.kg_wallpaper_filter_type_crystallized,
                supportMatte = true
            ), WallpaperFilter(
                MagicType.TYPE_STRIPED_LENS,
                R.drawable.kg_icon_wallpaper_effect_striped_lens_filter1,
                R.string.kg_wallpaper_filter_type_striped_lens
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_1,
                R.drawable.kg_icon_wallpaper_effect_glass_filter1,
                R.string.kg_wallpaper_filter_type_striped_glass_striola,
                supportMatte = true
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_2,
                R.drawable.kg_icon_wallpaper_effect_glass_filter2,
                R.string.kg_wallpaper_filter_type_striped_glass_thick_stripes,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_3,
                R.drawable.kg_icon_wallpaper_effect_glass_filter3,
                R.string.kg_wallpaper_filter_type_striped_glass_prism,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_4,
                R.drawable.kg_icon_wallpaper_effect_glass_filter4,
                R.string.kg_wallpaper_filter_type_striped_glass_filament,
                supportMatte = true,
            ), WallpaperFilter(
                MagicType.TYPE_VERTICAL_5,
                R.drawable.kg_icon_wallpaper_effect_glass_filter5,
                R.string.kg_wallpaper_filter_type_striped_glass_ripple,
                supportMatte = true,
            ),
        )
    )
}

/**
 * This list skips clearNotSupport, so its single entry is kept whatever the controller can
 * preview.
 */
val DOODLE_WALLPAPER_FILTER_DATA: MutableList<WallpaperFilter> by lazy {
    // Id, icon and name are all Int.MIN_VALUE. Hierarchy support follows the same device check as
    // the default raw entry.
    mutableListOf(
        WallpaperFilter(
            Int.MIN_VALUE,
            Int.MIN_VALUE,
            Int.MIN_VALUE,
            supportDoodle = true,
            supportHierarchy = DeviceUtil.isSupportHierarchyDevices()
        )
    )
}

// Drops the filters whose effect the wallpaper controller cannot preview.
private fun clearNotSupport(data: MutableList<WallpaperFilter>): MutableList<WallpaperFilter> {
    // Removes entries in place. If the controller can preview none of these ids, the list ends up
    // empty.
    data.removeIf {
        // The controller is looked up once for each entry, not once for the whole list.
        !WallpaperController.getInstance(EditorApplicationProxy.application, false)
            .canPreviewEffectList.contains(it.filterId)
    }
    // Returns the same list it was given, not a copy.
    return data
}
