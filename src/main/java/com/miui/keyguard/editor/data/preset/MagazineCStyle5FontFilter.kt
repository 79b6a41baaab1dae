/*
 * Lazily builds a one-object font filter preset for magazine C style 5. Its only label is
 * kg_function_button_text_color, paired with a single list of five filter groups. The glow group
 * restricts its colors, and each group's support flag is read from FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * Built once, on first read; every later read gets the same shared instance.
 */
internal val MAGAZINE_C_STYLE_5_FONT_FILTER by lazy {
    FontFilter(
        filteredObjects = arrayOf(
            R.string.kg_function_button_text_color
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
                                if (it.colorId == 0 || it.colorId == 13) {
                                    // Only colorId 0 or 13 turns supportSelect off.
                                    it.supportSelect = false
                                }
                                // Every glow color is marked immutable, whatever its id.
                                it.mutable = false
                            }
                        }
                )
            ).apply {
                // Looked up by filterId; any id not in the map counts as supported. Order is 0, 1,
                // 2, 4, 3, so index is not id.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
