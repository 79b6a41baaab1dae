/*
 * Builds the font filter for the Classic Plus template: a single list of four filter groups
 * (solid, obscure, overlap and glow, with filter ids 0 to 3) and no object labels. Each call to
 * invoke creates new FilterGroup objects. It then locks the glow group's colors and sets each
 * group's support flag from FILTER_SUPPORT_INFO before wrapping the list in a FontFilter.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object ClassicPlusTemplateFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        val objectLabelRes = emptyArray<Int>()
        val groups = arrayOf(
            FilterGroup(
                0,
                R.string.kg_font_filter_group_label_solid,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ),
            FilterGroup(
                1,
                R.string.kg_font_filter_group_label_obscure,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ),
            FilterGroup(
                2,
                R.string.kg_font_filter_group_label_overlap,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ),
            FilterGroup(
                3,
                R.string.kg_font_filter_group_label_glow,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ).apply {
                // Glow colors are fixed; colors 0 and 13 can't be selected
                colorData.forEach { item ->
                    if (item.colorId == 0 || item.colorId == 13) {
                        item.supportSelect = false
                    }
                    item.mutable = false
                }
            }
        )
        // Groups without an entry in FILTER_SUPPORT_INFO count as supported
        val contentGroupsData = groups.apply {
            groups.forEach { group ->
                group.support = FILTER_SUPPORT_INFO[group.filterId] ?: true
            }
        }
        // One group list is passed even though objectLabelRes is empty.
        val displayGroups = arrayOf(contentGroupsData)
        return FontFilter(objectLabelRes, displayGroups)
    }
}
