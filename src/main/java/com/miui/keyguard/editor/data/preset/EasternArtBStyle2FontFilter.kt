/*
 * Builds a two-page font filter preset whose second page carries the decoration label. Each invoke
 * call creates four groups per page (solid, obscure, overlap, glow) from
 * DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS) and edits the glow colors. It then sets
 * support flags: the first page reads them from FILTER_SUPPORT_INFO by filterId, and the second
 * page has them all forced off. The support pass has to run after the arrays are built, because it
 * overwrites the groups in place before they go into the FontFilter.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object EasternArtBStyle2FontFilter : () -> FontFilter {

    override fun invoke(): FontFilter {
        // There are two labels, the same count as the pages of viewPagerData.
        val viewPagerObjectLabel = arrayOf(
            R.string.kg_font_filter_object_label_main_content,
            R.string.kg_font_filter_object_label_decorate
        )
        // Both pages start out identical, and only the support pass below tells them apart.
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
                    // All glow entries become non-mutable, and those with colorId 0 or 13 also get
                    // supportSelect false; for example, colorId 0 ends with both flags false.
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
                    // This is the same glow edit as on the first page.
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
        // The lookup uses each group's filterId, not its position i, and a null result counts as
        // supported. For example, the glow group looks up FILTER_SUPPORT_INFO[3], and if that
        // yields null its support becomes true.
        viewPagerData.first()?.let { groupArray ->
            for (i in groupArray.indices) {
                groupArray[i].apply {
                    support = FILTER_SUPPORT_INFO[filterId] ?: true
                }
            }
        }
        // The decoration page offers no filter groups.
        viewPagerData[1].let { groupArray ->
            for (i in groupArray.indices) {
                // This is set unconditionally, so FILTER_SUPPORT_INFO has no effect on this page;
                // reading it here as well would make this page match the first page.
                groupArray[i].support = false
            }
        }
        return FontFilter(viewPagerObjectLabel, viewPagerData)
    }
}
