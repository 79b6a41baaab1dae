/*
 * Builds the font filter for a style with a time label and a date label, each with its own list of
 * four filter groups (solid, obscure, overlap and glow, ids 0 to 3). The two lists are built as
 * distinct FilterGroup objects. In each list, every glow color is made immutable and colors 0 and
 * 13 unselectable, and then every group's support flag is read from FILTER_SUPPORT_INFO. The lists
 * go to FontFilter in the same order as the labels, time first and date second.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object EasternArtAStyle1FontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        val objectLabelRes = arrayOf(
            R.string.kg_font_filter_object_label_time,
            R.string.kg_font_filter_object_label_date
        )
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
        // Despite its name, timeGroupsData is the second list, passed after contentGroupsData and
        // so paired by position with the date label.
        val timeGroupsData = arrayOf(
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
                // An item with colorId 0 or 13 is left unselectable and immutable; any other id,
                // say 7, remains selectable but immutable.
                colorData.forEach { item ->
                    if (item.colorId == 0 || item.colorId == 13) {
                        item.supportSelect = false
                    }
                    item.mutable = false
                }
            }
        )
        // timeGroups and timeGroupsData refer to one array; apply only fills in each group's
        // support flag.
        val timeGroups = timeGroupsData.apply {
            timeGroupsData.forEach { group ->
                group.support = FILTER_SUPPORT_INFO[group.filterId] ?: true
            }
        }
        // The two lists are passed in label order.
        val displayGroups = arrayOf(contentGroupsData, timeGroups)
        return FontFilter(objectLabelRes, displayGroups)
    }
}
