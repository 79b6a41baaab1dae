/*
 * Applies a color-picker selection to two clock beans at once: the clock bean handed to the base
 * handler and a date bean kept only here. After each selection, both beans carry the same effect
 * and colors. onColorSelected first stores the effect id on both beans and calls updateColorId. It
 * then picks the editor style from the clock's style number and writes primary or secondary fields
 * according to that style, the selection's primary flag and its filter id. Last, it asks the
 * template view to redraw.
 */
package com.miui.keyguard.editor.edit.color.handler

import com.miui.clock.module.ClockBean
import com.miui.clock.module.Effect
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.magazineclock.MagazineCTemplateView

/**
 * Only the view and the clock bean go to the base handler; the date bean is held here and updated
 * alongside it.
 */
class MagazineCColorPickerHandler(
    private val magazineCTemplateView: MagazineCTemplateView,
    private val currentClockBean: ClockBean,
    private val currentDateClockBean: ClockBean
) : ColorPickHandler(magazineCTemplateView, currentClockBean) {
    /**
     * Styles 6 and 9 get the single-color editor and every other style value gets the dual one;
     * for example, style 9 gives SINGLE and style 7 gives DUAL. The style is read on each call, so
     * a style change applies to the next selection.
     */
    fun getColorEditorStyle(): ColorEditorStyle {
        return if (currentClockBean.style == 6 || currentClockBean.style == 9) {
            ColorEditorStyle.SINGLE
        } else {
            ColorEditorStyle.DUAL
        }
    }

    override fun onColorSelected(data: ColorSelectBean) {
        // The effect id is stored on both beans before any color is routed, so it is set even when
        // no color branch runs.
        currentClockBean.clockEffect = data.fontFilterId
        currentDateClockBean.clockEffect = data.fontFilterId
        updateColorId(data)
        // In DUAL, isPrimaryColor chooses between the primary and secondary fields; in SINGLE that
        // flag is ignored and every pick lands on the primary fields.
        when (getColorEditorStyle()) {
            ColorEditorStyle.DUAL -> {
                if (data.isPrimaryColor) {
                    // With filter id 0, only the plain color and its auto flag change; blendColor
                    // keeps whatever value it had.
                    if (data.fontFilterId == 0) {
                        currentClockBean.primaryColor = data.selectedColor
                        currentClockBean.autoPrimaryColor = data.isAutoPickColor
                        currentDateClockBean.primaryColor = data.selectedColor
                        currentDateClockBean.autoPrimaryColor = data.isAutoPickColor
                    } else if (data.fontFilterId == 3) {
                        // Glow effect: the primary color is derived from the selected glow color
                        val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                        // The auto flag is forced off here whatever isAutoPickColor says, while
                        // the raw pick is kept as the blend color.
                        currentClockBean.primaryColor = glowParam.srcColor
                        currentClockBean.blendColor = data.selectedColor
                        currentClockBean.autoPrimaryColor = false
                        currentDateClockBean.primaryColor = glowParam.srcColor
                        currentDateClockBean.blendColor = data.selectedColor
                        currentDateClockBean.autoPrimaryColor = false
                    } else {
                        // Any other filter id stores the picked color as both the plain and the
                        // blend color, so the two fields hold the same value.
                        currentClockBean.primaryColor = data.selectedColor
                        currentClockBean.blendColor = data.selectedColor
                        currentClockBean.autoPrimaryColor = data.isAutoPickColor
                        currentDateClockBean.blendColor = data.selectedColor
                        currentDateClockBean.primaryColor = data.selectedColor
                        currentDateClockBean.autoPrimaryColor = data.isAutoPickColor
                    }
                } else {
                    // Mirrors the primary branch on secondaryColor, secondaryBlendColor and
                    // autoSecondaryColor, with the same three filter cases.
                    if (data.fontFilterId == 0) {
                        currentClockBean.secondaryColor = data.selectedColor
                        currentClockBean.autoSecondaryColor = data.isAutoPickColor
                        currentDateClockBean.secondaryColor = data.selectedColor
                        currentDateClockBean.autoSecondaryColor = data.isAutoPickColor
                    } else if (data.fontFilterId == 3) {
                        val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                        currentClockBean.secondaryColor = glowParam.srcColor
                        currentClockBean.secondaryBlendColor = data.selectedColor
                        currentClockBean.autoSecondaryColor = false
                        currentDateClockBean.secondaryColor = glowParam.srcColor
                        currentDateClockBean.secondaryBlendColor = data.selectedColor
                        currentDateClockBean.autoSecondaryColor = false
                    } else {
                        currentClockBean.secondaryColor = data.selectedColor
                        currentClockBean.secondaryBlendColor = data.selectedColor
                        currentClockBean.autoSecondaryColor = data.isAutoPickColor
                        currentDateClockBean.secondaryColor = data.selectedColor
                        currentDateClockBean.secondaryBlendColor = data.selectedColor
                        currentDateClockBean.autoSecondaryColor = data.isAutoPickColor
                    }
                }
            }

            // Same three filter cases as the DUAL primary path; for example, on style 6 a pick
            // with isPrimaryColor false still overwrites primaryColor.
            ColorEditorStyle.SINGLE -> {
                if (data.fontFilterId == 0) {
                    currentClockBean.primaryColor = data.selectedColor
                    currentClockBean.autoPrimaryColor = data.isAutoPickColor
                    currentDateClockBean.primaryColor = data.selectedColor
                    currentDateClockBean.autoPrimaryColor = data.isAutoPickColor
                } else if (data.fontFilterId == 3) {
                    val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                    currentClockBean.primaryColor = glowParam.srcColor
                    currentClockBean.blendColor = data.selectedColor
                    currentClockBean.autoPrimaryColor = false
                    currentDateClockBean.primaryColor = glowParam.srcColor
                    currentDateClockBean.blendColor = data.selectedColor
                    currentDateClockBean.autoPrimaryColor = false
                } else {
                    currentClockBean.primaryColor = data.selectedColor
                    currentClockBean.blendColor = data.selectedColor
                    currentClockBean.autoPrimaryColor = data.isAutoPickColor
                    currentDateClockBean.blendColor = data.selectedColor
                    currentDateClockBean.primaryColor = data.selectedColor
                    currentDateClockBean.autoPrimaryColor = data.isAutoPickColor
                }
            }

            else -> {}
        }
        // The redraw runs once, after both beans are updated, so the view is refreshed with the
        // finished state of both.
        magazineCTemplateView.onClockInfoUpdate()
    }
}
