/*
 * Builds a new FontFilter preset on each invoke with no object labels and a portrait and a
 * landscape list of five filter groups each. Both lists are built the same way. Every group gets
 * colors from its own DataUtil.copyFilterColorArray call. The glow group then has two colors made
 * unselectable and all its colors made immutable. Support is taken from FILTER_SUPPORT_INFO by
 * filterId.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal data object FontFilterPadBFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        // The label array is empty, so the returned FontFilter carries zero object labels even
        // though both group lists are built in full.
        val filterObjectLabels: Array<Int> = arrayOf()
        // Groups appear in the order 0, 1, 2, 4, 3, so gradient blur (id 4) is at index 3 and glow
        // (id 3) at index 4. After the array is built, support is read from FILTER_SUPPORT_INFO
        // and is true for any filterId the map lacks.
        val portraitFilterGroup = arrayOf(
            FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(4, R.string.kg_font_filter_group_label_gradient_blur, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                // Only the glow group is edited: colorId 0 and 13 stay listed but cannot be
                // selected, and every glow color becomes immutable.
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
        // The portrait groups are placed at position 0 of the outer array and the landscape groups
        // at position 1.
        return FontFilter(filterObjectLabels, arrayOf(portraitFilterGroup, landscapeFilterGroup))
    }
}
