/*
 * Mutable state for a color editor with primary and secondary color slots, auto-color flags, an
 * optional switch and a tip for a disabled secondary color; only the two label fields lack
 * defaults.
 */
package com.miui.keyguard.editor.edit.color

data class ColorEditorBean(
    var colorData: ColorData = EMPTY_COLOR_PICK_DATA,
    var selectedPrimaryColor: Int = 0,
    var selectedSecondaryColor: Int = 0,
    var isAutoPrimaryColor: Boolean = false,
    var isAutoSecondaryColor: Boolean = false,
    var primaryColorLabel: Int,
    var secondaryColorLabel: Int,
    var switchLabel: Int? = null,
    var switchOpen: Boolean = false,
    var reverse: Boolean = false,
    var secondaryColorEnable: Boolean = true,
    var secondaryDisableTipRes: Int? = null,
    var anchorViewEnabled: Boolean = true
)
