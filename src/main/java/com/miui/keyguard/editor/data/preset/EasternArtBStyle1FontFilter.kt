/*
 * Builds a fixed two-page font filter preset, and each call to invoke creates new label and group
 * arrays and wraps them in a FontFilter. Each page lists four filter groups titled solid, obscure,
 * overlap and glow. Every group is filled from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS). The only change after construction is to
 * the glow group's colors, and no support flags are touched.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object EasternArtBStyle1FontFilter : () -> FontFilter {

    override fun invoke(): FontFilter {
        val viewPagerObjectLabel = arrayOf(
            R.string.kg_font_filter_object_label_main_content,
            R.string.kg_font_filter_object_label_minute
        )
        // There are two pages, the same count as the two labels above, and each holds filterId 0
        // to 3 in ascending order.
        val viewPagerData = arrayOf(
            arrayOf(
                FilterGroup(
                    filterId = 0,
                    titleRes = R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 1,
                    titleRes = R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 2,
                    titleRes = R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // Every glow color entry is made non-mutable, and entries whose colorId is 0
                    // or 13 also get supportSelect false. For example, an entry with colorId 13
                    // ends with both flags false, while one with colorId 5 keeps its supportSelect
                    // value and only loses mutable.
                    colorData.forEach { colorFilterInfo ->
                        if (
                            colorFilterInfo.colorId == 0 ||
                            colorFilterInfo.colorId ==
                            13
                        ) {
                            colorFilterInfo.supportSelect = false
                        }
                        colorFilterInfo.mutable = false
                    }
                }
            ),
            arrayOf(
                FilterGroup(
                    filterId = 0,
                    titleRes = R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 1,
                    titleRes = R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 2,
                    titleRes = R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // The same glow edit is applied on the second page, to the entries that this
                    // group's copyFilterColorArray call returned.
                    colorData.forEach { colorFilterInfo ->
                        if (
                            colorFilterInfo.colorId == 0 ||
                            colorFilterInfo.colorId ==
                            13
                        ) {
                            colorFilterInfo.supportSelect = false
                        }
                        colorFilterInfo.mutable = false
                    }
                }
            )
        )
        // Unlike the other presets in this package, this one assigns no support values, so every
        // group keeps whatever support FilterGroup sets when it is constructed.
        return FontFilter(viewPagerObjectLabel, viewPagerData)
    }
}
