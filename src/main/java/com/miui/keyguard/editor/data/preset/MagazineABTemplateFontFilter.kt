/*
 * Builds a two-page font filter preset for the primary and secondary magazine labels. Each invoke
 * call creates four groups per page (solid, obscure, overlap, glow), fills each from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS), and locks down the glow colors. Both pages
 * then take their support flags from FILTER_SUPPORT_INFO by filterId, so the two pages end up with
 * the same flags. This differs from EasternArtBStyle2FontFilter, whose second page has every group
 * switched off.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object MagazineABTemplateFontFilter : () -> FontFilter {

    override fun invoke(): FontFilter {
        // There are two labels, the same count as the pages below.
        val viewPagerObjectLabel = arrayOf(
            R.string.kg_font_filter_magazine_a_b_primary_label,
            R.string.kg_font_filter_magazine_a_b_secondary_label
        )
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
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // Every glow entry becomes non-mutable, and colorId 0 and 13 also lose
                    // supportSelect; for example, colorId 13 ends with both flags false.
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
                    filterId = 3,
                    titleRes = R.string.kg_font_filter_group_label_glow,
                    colorData = DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS)
                ).apply {
                    // This is the same glow edit, applied to the second page's group.
                    colorData.forEach { colorFilterInfo ->
                        if (
                            colorFilterInfo.colorId == 0 ||
                            colorFilterInfo.colorId == 13
                        ) {
                            colorFilterInfo.supportSelect = false
                        }
                        colorFilterInfo.mutable = false
                    }
                }
            )
        )
        // Support comes from FILTER_SUPPORT_INFO keyed by filterId and defaults to true when the
        // lookup is null; for example, the obscure group reads FILTER_SUPPORT_INFO[1].
        viewPagerData.first()?.let { groupArray ->
            for (i in groupArray.indices) {
                groupArray[i].apply {
                    support = FILTER_SUPPORT_INFO[filterId] ?: true
                }
            }
        }
        // This is the same lookup as on the first page, so a change to FILTER_SUPPORT_INFO affects
        // both pages alike.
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
