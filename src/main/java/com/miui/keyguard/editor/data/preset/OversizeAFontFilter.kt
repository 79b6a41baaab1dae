/*
 * Lazily builds the font filter preset for the oversize A style. Its two object labels, hour and
 * minute, each get a list of five filter groups. Every group gets its filterId, a label and a
 * color array from DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS). The glow group then
 * adjusts its colors, after which each list sets its groups' support flags from
 * FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * by lazy creates the object once, when it is first read, and every later read shares that same
 * instance along with any changes made to it.
 */
internal val OVERSIZE_A_FONT_FILTER by lazy {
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
                                if (it.colorId == 0 || it.colorId == 13) {
                                    // Of the glow colors, only those with colorId 0 or 13 become
                                    // unselectable; the others keep their copied supportSelect
                                    // value.
                                    it.supportSelect = false
                                }
                                // This is set for all glow colors, so no glow color is mutable.
                                it.mutable = false
                            }
                        }
                )
            ).apply {
                // filterId, not position, is the key: glow (id 3) comes last, after gradient blur
                // (id 4). If FILTER_SUPPORT_INFO has no entry for an id, ?: true makes that group
                // supported; for example, an unmapped id 3 gives the glow group support = true.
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
                // The second list's groups are distinct objects, so they need this separate pass
                // to get their support flags.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
