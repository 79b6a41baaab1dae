/*
 * Builds the font filter for the Doodle template: two object labels, each with a single solid
 * group of filter id 0 created with supportMutableColor set to false. The second group's color
 * list is built by passing a set holding color id 0 to copyFilterColorArray. No support flags are
 * set here, unlike the templates that look them up in FILTER_SUPPORT_INFO.
 */
package com.miui.keyguard.editor.data.preset

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.util.DataUtil

internal object DoodleTemplateFontFilter : () -> FontFilter {
    override fun invoke(): FontFilter {
        val objectLabelRes = arrayOf(
            R.string.kg_font_filter_doodle_primary_label,
            R.string.kg_font_filter_doodle_secondary_label
        )
        val contentGroupsData = arrayOf<FilterGroup>(
            FilterGroup(
                0,
                R.string.kg_font_filter_group_label_solid,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS),
                supportMutableColor = false
            )
        )
        // The secondary object leaves out color 0
        val timeGroupsData = arrayOf(
            FilterGroup(
                0,
                R.string.kg_font_filter_group_label_solid,
                DataUtil.copyFilterColorArray(DEFAULT_FILTER_COLORS, hashSetOf(0)),
                supportMutableColor = false
            )
        )
        // The group lists follow the order of objectLabelRes, primary first.
        val displayGroups = arrayOf(contentGroupsData, timeGroupsData)
        return FontFilter(objectLabelRes, displayGroups)
    }
}
