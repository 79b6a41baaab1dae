/*
 * Turns color editor events into color and effect changes on clock models, then asks the template
 * view to redraw. onEdited dispatches on a numeric event type. Types 50, 70 and 80 carrying a
 * ColorSelectBean go through onColorSelected. That method sets the effect id, records the chosen
 * panel id in the template config, writes the primary or secondary colors according to
 * fontFilterId, and finally calls onClockInfoUpdate. Type 71 records which of the two colors is
 * being edited and passes the event on to the view. Auto-picked color data is stored apart and
 * returned on request. Subclasses override the protected hooks to send colors to other models.
 */
package com.miui.keyguard.editor.edit.color.handler

import android.content.Context
import android.util.Log
import com.miui.clock.module.ClockBean
import com.miui.clock.module.Effect
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.color.EMPTY_COLOR_PICK_DATA
import com.miui.keyguard.editor.utils.OnHierarchyEnableChangeListener

private const val TAG = "Keyguard-Editor-ColorPickHandler"

/**
 * When foreClockBean is given, every color, blend, auto flag and effect written to clockBean here
 * is written to it too, so the two beans stay matched; when it is null, the ?. calls skip it.
 */
open class ColorPickHandler(
    protected val templateView: BaseClockView,
    protected val clockBean: ClockBean,
    protected val foreClockBean: ClockBean? = null
) : EditCallback, OnHierarchyEnableChangeListener {

    private val context: Context = templateView.context
    /**
     * Holds EMPTY_COLOR_PICK_DATA until onAutoPickColorComplete delivers a result;
     * autoPickColorData() returns whichever value is current.
     */
    private var autoPickColorData: ColorData = EMPTY_COLOR_PICK_DATA
    /**
     * Starts true and is replaced by the isPrimaryColor of each type-71 bean.
     */
    private var selectDualPrimaryColor = true

    fun onAutoPickColorComplete(data: ColorData) {
        Log.d(TAG, "onAutoPickColorComplete: $data")
        autoPickColorData = data
    }

    fun onConfigurationChanged() {

    }

    fun autoPickColorData(): ColorData {
        return autoPickColorData
    }

    /**
     * An event whose data is not the expected type, or whose type is not listed, is dropped
     * without any effect.
     */
    override fun onEdited(type: Int, data: Any?) {
        when (type) {
            50, 70 -> if (data is ColorSelectBean) {
                onColorSelected(data)
            }

            51 -> if (data is Boolean) {
                onDifferentColorSelected(data)
            }

            71 -> if (data is ColorSelectBean) {
                Log.i(TAG, "onEdited: HSV isPrimary = $data")
                selectDualPrimaryColor = data.isPrimaryColor
                // Passes the same type and bean on to the view; no colors are written for this
                // event.
                templateView.onEdited(71, data)
            }

            80 -> if (data is ColorSelectBean) {
                onColorSelected(data)
            }
        }
    }

    protected open fun onDifferentColorSelected(first: Boolean) {

    }

    /**
     * The steps run in this order: effect id, then panel id, then colors, then onClockInfoUpdate.
     * The view is therefore refreshed only after both beans hold the new values.
     */
    protected open fun onColorSelected(data: ColorSelectBean) {
        clockBean.setClockEffect(data.fontFilterId)
        foreClockBean?.setClockEffect(data.fontFilterId)
        updateColorId(data)
        if (data.isPrimaryColor) {
            handlePrimaryColor(data)
        } else {
            handleSecondaryColor(data)
        }
        templateView.onClockInfoUpdate()
    }

    /**
     * The panel id goes to primaryFontColorPanelId or secondaryFontColorPanelId. If
     * templateConfig() or its clockInfo is null, nothing is recorded.
     */
    protected open fun updateColorId(data: ColorSelectBean) {
        if (data.isPrimaryColor) {
            templateView.templateConfig()?.clockInfo?.apply {
                primaryFontColorPanelId = data.colorId
            }
        } else {
            templateView.templateConfig()?.clockInfo?.apply {
                secondaryFontColorPanelId = data.colorId
            }
        }
    }

    /**
     * Filter 3 runs the selected color through GlowEffect.getGlowParam. Its srcColor becomes the
     * primary color and the selected color becomes the blend. Filter 0 sets no blend, so the
     * earlier blend stays. Any other filter uses the selected color for both. For example,
     * fontFilterId 5 with color C gives primary C, blend C, and auto equal to isAutoPickColor.
     */
    protected open fun handlePrimaryColor(data: ColorSelectBean) {
        when (data.fontFilterId) {
            3 -> {
                val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                clockBean.setPrimaryColor(glowParam.srcColor)
                clockBean.setBlendColor(data.selectedColor)
                // For glow, auto pick is always turned off, whatever isAutoPickColor holds.
                clockBean.setAutoPrimaryColor(false)
                foreClockBean?.setPrimaryColor(glowParam.srcColor)
                foreClockBean?.setBlendColor(data.selectedColor)
                foreClockBean?.setAutoPrimaryColor(false)
            }

            0 -> {
                clockBean.setPrimaryColor(data.selectedColor)
                clockBean.setAutoPrimaryColor(data.isAutoPickColor)
                foreClockBean?.setPrimaryColor(data.selectedColor)
                foreClockBean?.setAutoPrimaryColor(data.isAutoPickColor)
            }

            else -> {
                clockBean.setPrimaryColor(data.selectedColor)
                clockBean.setBlendColor(data.selectedColor)
                clockBean.setAutoPrimaryColor(data.isAutoPickColor)
                foreClockBean?.setPrimaryColor(data.selectedColor)
                foreClockBean?.setBlendColor(data.selectedColor)
                foreClockBean?.setAutoPrimaryColor(data.isAutoPickColor)
            }
        }
    }

    /**
     * Uses the same three filter branches as handlePrimaryColor, but writes the secondary color,
     * the secondary blend and the secondary auto flag.
     */
    protected open fun handleSecondaryColor(data: ColorSelectBean) {
        when (data.fontFilterId) {
            3 -> {
                val glowParam = Effect.GlowEffect.getGlowParam(data.selectedColor)
                clockBean.setSecondaryColor(glowParam.srcColor)
                clockBean.setSecondaryBlendColor(data.selectedColor)
                clockBean.setAutoSecondaryColor(false)
                foreClockBean?.setSecondaryColor(glowParam.srcColor)
                foreClockBean?.setSecondaryBlendColor(data.selectedColor)
                foreClockBean?.setAutoSecondaryColor(false)
            }

            0 -> {
                clockBean.setSecondaryColor(data.selectedColor)
                clockBean.setAutoSecondaryColor(data.isAutoPickColor)
                foreClockBean?.setSecondaryColor(data.selectedColor)
                foreClockBean?.setAutoSecondaryColor(data.isAutoPickColor)
            }

            else -> {
                clockBean.setSecondaryColor(data.selectedColor)
                clockBean.setSecondaryBlendColor(data.selectedColor)
                clockBean.setAutoSecondaryColor(data.isAutoPickColor)
                foreClockBean?.setSecondaryColor(data.selectedColor)
                foreClockBean?.setSecondaryBlendColor(data.selectedColor)
                foreClockBean?.setAutoSecondaryColor(data.isAutoPickColor)
            }
        }
    }

    /**
     * The base class ignores this; DoodleColorPickHandler overrides it to keep the flag.
     */
    override fun onHierarchyEnableChange(checked: Boolean) {

    }
}
