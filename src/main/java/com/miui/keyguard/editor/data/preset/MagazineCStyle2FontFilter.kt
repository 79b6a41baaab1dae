/*
 * Builds a single-page font filter preset labeled with the function-button text color string. Each
 * invoke call creates five groups (solid, obscure, overlap, gradient blur, glow) from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS) and locks down the glow colors. It then
 * sets support for each group from FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object MagazineCStyle2FontFilter : () -> FontFilter {

    override fun invoke(): FontFilter {
        // There is one label, matching the single page in arrayOf.
        val viewPagerObjectLabel = arrayOf(
            R.string.kg_function_button_text_color
        )
        // Gradient blur (filterId 4) comes before glow (filterId 3), so array position and
        // filterId differ for the last two groups.
        val arrayOf = arrayOf(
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
                    // All glow entries become non-mutable, and colorId 0 and 13 also lose
                    // supportSelect.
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
        // The lookup is by filterId with true as the fallback, so at i = 4 the glow group reads
        // FILTER_SUPPORT_INFO[3].
        arrayOf.first()?.let { groupArray ->
            for (i in groupArray.indices) {
                groupArray[i].apply {
                    support = FILTER_SUPPORT_INFO[filterId] ?: true
                }
            }
        }
        return FontFilter(viewPagerObjectLabel, arrayOf)
    }
}
