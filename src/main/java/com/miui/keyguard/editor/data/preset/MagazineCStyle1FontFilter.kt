/*
 * Builds a two-page font filter preset with five groups per page: solid, obscure, overlap,
 * gradient blur and glow. Each invoke call fills every group from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS) and locks down the glow colors. It then
 * sets each group's support from FILTER_SUPPORT_INFO on both pages. The groups are not listed in
 * filterId order, which is why the support pass looks them up by filterId rather than by position.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object MagazineCStyle1FontFilter : () -> FontFilter {

    override fun invoke(): FontFilter {
        val viewPagerObjectLabel = arrayOf(
            R.string.kg_font_filter_magazine_c_style_1_primary_label,
            R.string.kg_font_filter_magazine_c2_secondary_label
        )
        // In each page the gradient blur group (filterId 4) sits at index 3 and glow (filterId 3)
        // sits at index 4, so index and filterId differ for the last two groups. Code that indexes
        // these arrays by filterId would therefore reach the wrong group.
        val viewPagerData = arrayOf(
            arrayOf(
                FilterGroup(
                    filterId = 0,
                    titleRes = R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 1,
                    titleRes = R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 2,
                    titleRes = R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 4,
                    titleRes = R.string.kg_font_filter_group_label_gradient_blur,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // All glow entries become non-mutable, and those with colorId 0 or 13 also get
                    // supportSelect false.
                    colorData.forEach { colorFilterInfo ->
                        if (
                            colorFilterInfo.colorId == 0 ||
                            colorFilterInfo.colorId ==
                            13
                        ) {
                            colorFilterInfo.supportSelect = false
                        }
                        colorFilterInfo.mutable = false
                    }
                }
            ),
            arrayOf(
                FilterGroup(
                    filterId = 0,
                    titleRes = R.string.kg_font_filter_group_label_solid,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 1,
                    titleRes = R.string.kg_font_filter_group_label_obscure,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 2,
                    titleRes = R.string.kg_font_filter_group_label_overlap,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 4,
                    titleRes = R.string.kg_font_filter_group_label_gradient_blur,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ),
                FilterGroup(
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // This is the same glow edit for the second page.
                    colorData.forEach { colorFilterInfo ->
                        if (
                            colorFilterInfo.colorId == 0 ||
                            colorFilterInfo.colorId ==
                            13
                        ) {
                            colorFilterInfo.supportSelect = false
                        }
                        colorFilterInfo.mutable = false
                    }
                }
            )
        )
        // Looking up by filterId keeps the reordering harmless: at i = 4 the glow group reads
        // FILTER_SUPPORT_INFO[3], not [4]. A null lookup counts as supported.
        viewPagerData.first()?.let { groupArray ->
            for (i in groupArray.indices) {
                groupArray[i].apply {
                    support = FILTER_SUPPORT_INFO[filterId] ?: true
                }
            }
        }
        // The second page uses the same lookup, so both pages get matching flags.
        viewPagerData[1].let { groupArray ->
            for (i in groupArray.indices) {
                groupArray[i].apply {
                    support = FILTER_SUPPORT_INFO[filterId] ?: true
                }
            }
        }
        return FontFilter(viewPagerObjectLabel, viewPagerData)
    }
}
