/*
 * Builds the font filter options for the pets lock screen style. invoke assembles two arrays of
 * filter groups, one for each text object, and wraps them with their object labels in a
 * FontFilter. Each group gets a colour array built from DEFAULT_FILTER_COLORS. The glow group's
 * colours are then restricted in place, and support flags are set last, once every group exists.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * 宠物锁屏专属的字体格式支持
 */
internal object PetsFontFilterProvider : () -> FontFilter {
    override fun invoke(): FontFilter {
        // Solid, obscure, overlap and glow groups with ids 0 to 3, for the first object.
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
            // 发光：颜色 0 和 13 不可选，所有颜色不可调整
            FilterGroup(
                3,
                R.string.kg_font_filter_group_label_glow,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
            ).apply {
                // This runs while the glow group is built, so only glow colours change. Colour 13
                // ends with supportSelect and mutable both false; colour 5 only loses mutable.
                colorData.forEach {
                    if (it.colorId == 0 || it.colorId == 13) {
                        it.supportSelect = false
                    }
                    it.mutable = false
                }
            }
        ).apply {
            forEach {
                // Ids missing from FILTER_SUPPORT_INFO fall back to true, so a group is offered
                // unless the map says false.
                it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true
            }
        }

        // The same four groups for the second object, built as new FilterGroup instances so their
        // support flags are set apart from the first array's.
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
            forEach {
                it.support = FILTER_SUPPORT_INFO[it.filterId] ?: true
            }
        }

        // Labels and group arrays pair by position: the primary label goes with filters and the
        // secondary label with filtersDark.
        return FontFilter(
            arrayOf(
                R.string.kg_font_filter_object_label_primary,
                R.string.kg_font_filter_object_label_secondary
            ),
            arrayOf(filters, filtersDark)
        )
    }
}
