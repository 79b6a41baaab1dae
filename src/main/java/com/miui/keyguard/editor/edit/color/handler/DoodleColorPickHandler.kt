/*
 * Handles color selection for the doodle template. A primary selection sets the clock bean's
 * primary color and auto flag and refreshes clock info. A secondary selection writes the solid
 * color and its auto flag into DoodleInfo and refreshes the doodle. No effect id is set, and
 * fontFilterId never changes the outcome.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.bean.DoodleInfo
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.doodleclock.DoodleTemplateView

class DoodleColorPickHandler(
    private val doodleTemplateView: DoodleTemplateView,
    clockBean: ClockBean,
    private val doodleInfo: DoodleInfo,
    private var hierarchyChecked: Boolean
) : ColorPickHandler(doodleTemplateView, clockBean) {

    override fun onHierarchyEnableChange(checked: Boolean) {
        this.hierarchyChecked = checked
    }

    /**
     * Unlike the base class, this never calls setClockEffect and ignores fontFilterId. Only one of
     * the two views is refreshed, depending on the side chosen.
     */
    override fun onColorSelected(data: ColorSelectBean) {
        updateColorId(data)
        if (data.isPrimaryColor) {
            clockBean.setPrimaryColor(data.selectedColor)
            clockBean.setAutoPrimaryColor(data.isAutoPickColor)
            doodleTemplateView.onClockInfoUpdate()
        } else {
            doodleInfo.solidColor = data.selectedColor
            doodleInfo.autoSolidColor = data.isAutoPickColor
            doodleTemplateView.onDoodleInfoUpdate()
        }
    }

    override fun updateColorId(data: ColorSelectBean) {
        if (data.isPrimaryColor) {
            templateView.templateConfig()?.clockInfo?.apply {
                primaryFontColorPanelId = data.colorId
            }
        } else {
            // For a secondary selection, the panel id lands in the doodle config's
            // primaryFontColorPanelId, not in clockInfo.
            templateView.templateConfig()?.doodle?.apply {
                primaryFontColorPanelId = data.colorId
            }
        }
    }
}
