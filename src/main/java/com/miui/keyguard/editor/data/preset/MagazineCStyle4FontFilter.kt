/*
 * Lazily builds the font filter preset for magazine C style 4, with the same layout as style 3. It
 * has hour and minute object labels, and for each of them a list of five filter groups. Each group
 * gets a filterId, a label and a color array from DataUtil.copyFilterColorArray. The glow group
 * then restricts its colors, and every group's support flag is taken from FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * The value is computed once, on first access, and that single instance is then shared, so a
 * mutation made through one caller stays visible to the others.
 */
internal val MAGAZINE_C_STYLE_4_FONT_FILTER by lazy {
    FontFilter(
        filteredObjects = arrayOf(
            R.string.kg_font_filter_object_label_hour,
            R.string.kg_font_filter_object_label_minute
        ),
        filterGroups = arrayOf(
            arrayOf(
                FilterGroup(
                    0,
                    R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    1,
                    R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    2,
                    R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    4,
                    R.string.kg_font_filter_group_label_gradient_blur,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    3,
                    R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                        .apply {
                            forEach {
                                // Only colorId 0 and 13 are made unselectable in the glow group;
                                // the remaining colors keep the supportSelect value from the
                                // copied array.
                                if (it.colorId == 0 || it.colorId == 13) {
                                    it.supportSelect = false
                                }
                                // Applied to each glow color, not just the two above, so the whole
                                // glow palette is fixed.
                                it.mutable = false
                            }
                        }
                )
            ).apply {
                // The flag comes from FILTER_SUPPORT_INFO by filterId, not by array index, because
                // ids 3 and 4 sit in swapped positions. A missing entry falls back to true, so an
                // id absent from the map, for example 4, still yields support = true.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            },
            arrayOf(
                FilterGroup(
                    0,
                    R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    1,
                    R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    2,
                    R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    4,
                    R.string.kg_font_filter_group_label_gradient_blur,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    3,
                    R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                        .apply {
                            forEach {
                                if (it.colorId == 0 || it.colorId == 13) {
                                    it.supportSelect = false
                                }
                                it.mutable = false
                            }
                        }
                )
            ).apply {
                // This repeats the lookup for the second list, whose groups are separate objects
                // from those in the first list.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
