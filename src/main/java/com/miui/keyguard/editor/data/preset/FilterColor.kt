/*
 * Holds one preset font color: its id, the color and progress color, an optional drawable, a type,
 * and flags for whether it may be edited and picked. reset() restores the four visual fields from
 * DEFAULT_FILTER_COLORS. equals compares every field, so a reset color equals its default only if
 * both flags also match.
 */
package com.miui.keyguard.editor.data.preset

data class FilterColor(
    val colorId: Int,
    var color: Int = 0,
    var progressColor: Int = 0,
    var colorDrawable: Int = 0,
    var colorType: Int = 1,
    var mutable: Boolean = true,
    var supportSelect: Boolean = true
) {
    /**
     * Looks the default up by array index, so colorId must lie in 0..13 or this throws. It leaves
     * mutable and supportSelect unchanged, so a glow color stays locked after a reset.
     */
    fun reset() {
        color = DEFAULT_FILTER_COLORS[colorId].color
        progressColor = DEFAULT_FILTER_COLORS[colorId].progressColor
        colorDrawable = DEFAULT_FILTER_COLORS[colorId].colorDrawable
        colorType = DEFAULT_FILTER_COLORS[colorId].colorType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterColor

        if (colorId != other.colorId) return false
        if (color != other.color) return false
        if (progressColor != other.progressColor) return false
        if (colorDrawable != other.colorDrawable) return false
        if (colorType != other.colorType) return false
        if (mutable != other.mutable) return false
        if (supportSelect != other.supportSelect) return false

        return true
    }

    // color is left out of the hash
    override fun hashCode(): Int {
        var result = colorId
        result = 31 * result + progressColor
        result = 31 * result + colorDrawable
        result = 31 * result + colorType
        result = 31 * result + mutable.hashCode()
        result = 31 * result + supportSelect.hashCode()
        return result
    }
}
