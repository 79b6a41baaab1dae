/*
 * Builds a new FontFilter preset on each invoke from two object label resources and a portrait and
 * a landscape list of five filter groups each. The two lists are built identically. Each group
 * receives colors from a separate DataUtil.copyFilterColorArray call. Only the glow group has
 * colors restricted. Support for every group is taken from FILTER_SUPPORT_INFO by filterId,
 * defaulting to true.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal data object FontFilterPadCFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        // Two labels are listed, kg_font_filter_object_label_main_content first and
        // kg_font_filter_object_label_minute second. The FontFilter receives them in that order.
        val filterObjectLabels: Array<Int> = arrayOf(R.string.kg_font_filter_object_label_main_content, R.string.kg_font_filter_object_label_minute)
        // The group order is 0, 1, 2, 4, 3, so index and filterId differ for gradient blur and
        // glow. Consumers should match on filterId. Once built, each group's support is set from
        // FILTER_SUPPORT_INFO[filterId], or true when the key is absent.
        val portraitFilterGroup = arrayOf(
            FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(4, R.string.kg_font_filter_group_label_gradient_blur, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                // In the glow group, colors whose colorId is 0 or 13 remain in the list but lose
                // supportSelect. Every glow color, selectable or not, is marked immutable.
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).onEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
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
        // The outer array holds the portrait list at index 0 and the landscape list at index 1.
        return FontFilter(filterObjectLabels, arrayOf(portraitFilterGroup, landscapeFilterGroup))
    }
}
