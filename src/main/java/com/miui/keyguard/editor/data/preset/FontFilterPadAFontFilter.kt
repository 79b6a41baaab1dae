/*
 * Builds a new FontFilter preset on each invoke with two object label resources and a portrait and
 * a landscape list of five filter groups each. Colors for every group come from a separate
 * DataUtil.copyFilterColorArray call, and only the glow group's colors are restricted. The two
 * lists differ only in how support is set. Portrait support comes from FILTER_SUPPORT_INFO, while
 * every landscape group is forced to unsupported.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal data object FontFilterPadAFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        val filterObjectLabels: Array<Int> = arrayOf(R.string.kg_font_filter_object_label_time, R.string.kg_font_filter_object_label_signature)
        // The groups are listed in the order 0, 1, 2, 4, 3, so position and filterId differ for
        // the last two. After construction, portrait support is read from
        // FILTER_SUPPORT_INFO[filterId] and defaults to true when the key is absent. For example,
        // a missing entry for 2 leaves the overlap group supported.
        val portraitFilterGroup = arrayOf(
            FilterGroup(0, R.string.kg_font_filter_group_label_solid, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(1, R.string.kg_font_filter_group_label_obscure, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(2, R.string.kg_font_filter_group_label_overlap, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(4, R.string.kg_font_filter_group_label_gradient_blur, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)),
            FilterGroup(3, R.string.kg_font_filter_group_label_glow, DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)).apply {
                colorData.forEach {
                    // Glow colors with colorId 0 or 13 remain in the array but are marked not
                    // selectable. Every glow color, these two included, is then marked immutable.
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).onEach { it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true }
        // Unlike the portrait list, this list never consults FILTER_SUPPORT_INFO. Its trailing
        // onEach sets support to false on all five groups, whatever the map holds.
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
        ).onEach { it.support = false }
        // Index 0 of the group arrays is the portrait list, with FILTER_SUPPORT_INFO support, and
        // index 1 is the landscape list, with all groups unsupported.
        return FontFilter(filterObjectLabels, arrayOf(portraitFilterGroup, landscapeFilterGroup))
    }
}
