/*
 * Value holder for a preset's clock effect, primary and secondary colours and their font colour
 * panel ids, with equality and hashing over all five fields.
 */
package com.miui.keyguard.editor.data.preset

class PresetColorInfo(
    var clockEffect: Int = 0,
    var primaryColor: Int = -0x1,
    var secondaryColor: Int = -0x1,
    var primaryFontColorPanelId: Int = 0,
    var secondaryFontColorPanelId: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check lets subclass instances compare equal when the five fields match.
        if (other !is PresetColorInfo) return false

        if (clockEffect != other.clockEffect) return false
        if (primaryColor != other.primaryColor) return false
        if (secondaryColor != other.secondaryColor) return false
        if (primaryFontColorPanelId != other.primaryFontColorPanelId) return false
        if (secondaryFontColorPanelId != other.secondaryFontColorPanelId) return false

        return true
    }

    /**
     * Hashes the same fields in the same order as equals. With all defaults: 0, then 31*0-1=-1,
     * 31*(-1)-1=-32, 31*(-32)+0=-992, 31*(-992)+0=-30752.
     */
    override fun hashCode(): Int {
        var result = clockEffect.hashCode()
        result = 31 * result + primaryColor.hashCode()
        result = 31 * result + secondaryColor.hashCode()
        result = 31 * result + primaryFontColorPanelId.hashCode()
        result = 31 * result + secondaryFontColorPanelId.hashCode()
        return result
    }

    override fun toString(): String {
        return "PresetColorInfo(clockEffect=$clockEffect, primaryColor=$primaryColor, secondaryColor=$secondaryColor, primaryFontColorPanelId=$primaryFontColorPanelId, secondaryFontColorPanelId=$secondaryFontColorPanelId)"
    }
}
