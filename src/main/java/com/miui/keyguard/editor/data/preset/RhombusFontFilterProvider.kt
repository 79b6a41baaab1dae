/*
 * Builds the font filter options for the rhombus layout. invoke creates five filter groups for
 * each of two text objects and returns them with their labels in a FontFilter that also receives
 * true as a third argument. Unlike the pets and Chinese C providers, it adds a gradient blur
 * group. Every group of the second object is switched off, whatever FILTER_SUPPORT_INFO says.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * 钻石排版专属的字体格式支持
 */
internal object RhombusFontFilterProvider : () -> FontFilter {
    override fun invoke(): FontFilter {
        // Array position is not the filter id: gradient blur (id 4) sits at index 3 and glow (id
        // 3) sits at index 4, so groups must be matched by filterId, not by index.
        val filters = arrayOf(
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
                4,
                R.string.kg_font_filter_group_label_gradient_blur,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ),
            // 发光：颜色 0 和 13 不可选，所有颜色不可调整
            FilterGroup(
                3,
                R.string.kg_font_filter_group_label_glow,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ).apply {
                // Colours 0 and 13 lose supportSelect, and every colour, those two included, loses
                // mutable.
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).apply {
            forEach {
                // Missing ids default to supported; for example, id 4 stays enabled unless
                // FILTER_SUPPORT_INFO maps it to false.
                it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true
            }
        }
        // The second object's groups still get the full glow colour setup, so only the support
        // pass below sets them apart from the first object's.
        val filtersDark = arrayOf(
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
                4,
                R.string.kg_font_filter_group_label_gradient_blur,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ),
            // 发光：颜色 0 和 13 不可选，所有颜色不可调整
            FilterGroup(
                3,
                R.string.kg_font_filter_group_label_glow,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ).apply {
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).apply {
            // This replaces the map lookup used for the first array, so no entry in
            // FILTER_SUPPORT_INFO can enable these groups.
            forEach {
                // 第二个对象的所有格式都不支持
                it.support = false
            }
        }
        // The time label pairs with filters and the rhombus secondary label pairs with
        // filtersDark, by position in the arrays.
        return FontFilter(
            arrayOf(
                R.string.kg_classic_item_type_time,
                R.string.kg_font_filter_rhombus_secondary_label
            ),
            arrayOf(filters, filtersDark),
            true
        )
    }
}
