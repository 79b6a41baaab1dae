/*
 * Builds a new FontFilter preset on each invoke from two object label resources and two lists of
 * five filter groups, one for portrait and one for landscape. Both lists are built the same way.
 * Each group takes its colors from its own DataUtil.copyFilterColorArray call on
 * DEFAULT_FILTER_COLORS. Only the glow group's colors are then restricted. Each group's support
 * flag is then looked up by filterId. Every call creates new FilterGroup objects, so edits a
 * caller makes to one result's groups do not reach the groups of a later call.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal data object FontFilterOversizeBFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        val filterObjectLabels: Array<Int> = arrayOf(R.string.kg_font_filter_object_label_hour_date, R.string.kg_font_filter_object_label_minute)
        // The order of the array is 0, 1, 2, 4, 3, so a group's index is not its filterId:
        // gradient blur (id 4) sits at index 3 and glow (id 3) at index 4. Code that looks groups
        // up should match on filterId, not on position.
        val portraitFilterGroup = arrayOf(
            FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(4, R.string.kg_font_filter_group_label_gradient_blur, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                // apply returns the glow group itself, so it stays in the array after its colors
                // are edited. In that group, colorId 0 and 13 stay in the list but cannot be
                // selected, and every color is made immutable.
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).onEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
        // This list is built the same way as the portrait list. Support again comes from
        // FILTER_SUPPORT_INFO by filterId and falls back to true when the map has no entry, so an
        // id absent from the map yields a supported group.
        val landscapeFilterGroup = arrayOf(
            FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(4, R.string.kg_font_filter_group_label_gradient_blur, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).onEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
        // The outer array holds the portrait groups at position 0 and the landscape groups at
        // position 1.
        return FontFilter(filterObjectLabels, arrayOf(portraitFilterGroup, landscapeFilterGroup))
    }
}
