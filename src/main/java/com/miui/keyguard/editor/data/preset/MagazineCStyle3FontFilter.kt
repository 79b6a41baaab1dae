/*
 * Lazily builds the font filter preset for magazine C style 3. It has two filtered-object labels
 * (hour and minute) and, to match them, two lists of five filter groups each. Each group gets a
 * numeric filterId, a label and its own color array from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS). The glow group then adjusts its colors,
 * and every group's support flag is read from FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * by lazy builds the FontFilter on the first read and returns that same instance to every later
 * reader, so any change to its groups or colors is seen by all of them.
 */
internal val MAGAZINE_C_STYLE_3_FONT_FILTER by lazy {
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
                                // Only entries with colorId 0 or 13 lose supportSelect; the other
                                // glow colors keep whatever the copied defaults gave them.
                                if (it.colorId == 0 || it.colorId == 13) {
                                    it.supportSelect = false
                                }
                                // This runs for every glow color, whatever its colorId, so none of
                                // the glow colors stay mutable.
                                it.mutable = false
                            }
                        }
                )
            ).apply {
                // A group's position is not its filterId: gradient blur (id 4) comes before glow
                // (id 3), so any lookup must go by filterId. A filterId missing from
                // FILTER_SUPPORT_INFO counts as supported; for example, if id 4 has no entry,
                // gradient blur gets support = true.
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
                // The second list holds its own FilterGroup instances, so its support flags must
                // be set here too, separately from the first list.
                forEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
            }
        )
    )
}
