/*
 * Handles color selection for the magazine signature template. The primary color goes to the clock
 * bean and the secondary color to the signature info. Both models receive the effect id first, so
 * they share one font filter. Each side follows the base class's three-branch filter rule, but
 * always through the primary-color setters. Both views are refreshed at the end, whichever side
 * changed.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.clock.module.Effect
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.magazineclock.MagazineSignatureTemplateView
import com.miui.lockscreeninfo.model.SignatureInfo

class MagazineABColorPickerHandler(
    private val magazineTemplateView: MagazineSignatureTemplateView,
    private val currentClockBean: ClockBean,
    private val currentSignatureInfo: SignatureInfo
) : ColorPickHandler(magazineTemplateView, currentClockBean) {

    /**
     * This is a full replacement of the base method. There is no foreClockBean here, and the
     * signature info takes the place of the secondary clock colors.
     */
    override fun onColorSelected(data: ColorSelectBean) {
        currentClockBean.setClockEffect(data.fontFilterId)
        // The signature info takes the same filter as the clock, even when only the clock color
        // changes.
        currentSignatureInfo.setClockEffect(data.fontFilterId)
        updateColorId(data)
        if (data.isPrimaryColor) {
            when(data.fontFilterId) {
                3 -> {
                    val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                    currentClockBean.setPrimaryColor(glowParam.srcColor)
                    currentClockBean.setBlendColor(data.selectedColor)
                    currentClockBean.setAutoPrimaryColor(false)
                }
                0 -> {
                    currentClockBean.setPrimaryColor(data.selectedColor)
                    currentClockBean.setAutoPrimaryColor(data.isAutoPickColor)
                }
                else -> {
                    currentClockBean.setPrimaryColor(data.selectedColor)
                    currentClockBean.setBlendColor(data.selectedColor)
                    currentClockBean.setAutoPrimaryColor(data.isAutoPickColor)
                }
            }
        } else {
            // For a secondary selection, the signature info receives setPrimaryColor,
            // setBlendColor and setAutoPrimaryColor. For filter 3 with color C, its primary
            // becomes getGlowParam(C).srcColor, its blend becomes C, and auto is off.
            when (data.fontFilterId) {
                3 -> {
                    val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                    currentSignatureInfo.setPrimaryColor(glowParam.srcColor)
                    currentSignatureInfo.setBlendColor(data.selectedColor)
                    currentSignatureInfo.setAutoPrimaryColor(false)
                }
                0 -> {
                    currentSignatureInfo.setPrimaryColor(data.selectedColor)
                    currentSignatureInfo.setAutoPrimaryColor(data.isAutoPickColor)
                }
                else -> {
                    currentSignatureInfo.setPrimaryColor(data.selectedColor)
                    currentSignatureInfo.setBlendColor(data.selectedColor)
                    currentSignatureInfo.setAutoPrimaryColor(data.isAutoPickColor)
                }
            }
        }
        // Both updates run on every selection, because the effect id above was written to both
        // models.
        magazineTemplateView.onSignatureInfoUpdate()
        magazineTemplateView.onClockInfoUpdate()
    }

    override fun updateColorId(data: ColorSelectBean) {
        if (data.isPrimaryColor) {
            templateView.templateConfig()?.clockInfo?.apply {
                primaryFontColorPanelId = data.colorId
            }
        } else {
            // The secondary panel id is stored as the signature config's primaryFontColorPanelId;
            // if the config or signatureInfo is null, nothing is stored.
            templateView.templateConfig()?.signatureInfo?.apply {
                primaryFontColorPanelId = data.colorId
            }
        }
    }
}
