/*
 * Stores the color state of one font target: an optional preset color and a three-value HSL array.
 * Equality is by value: the float array is compared element by element, and the preset is compared
 * through FilterColor.equals.
 */
package com.miui.keyguard.editor.data.preset

/**
 * 用于表示特定字体（通过 [targetIndex] 标识）的颜色信息。
 *
 * @property targetIndex 字体索引
 * @property colorId 颜色索引
 */
class FontColorInfo(
    private val targetIndex: Int,
    private val colorId: Int,
    var currentFilterColor: FilterColor? = null,
    val currentHslColor: FloatArray = FloatArray(3),
) {
    /**
     * A null currentFilterColor matches only another null. The HSL arrays must match in length and
     * in every value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontColorInfo

        if (targetIndex != other.targetIndex) return false
        if (colorId != other.colorId) return false
        if (currentFilterColor != other.currentFilterColor) return false
        if (!currentHslColor.contentEquals(other.currentHslColor)) return false

        return true
    }

    /**
     * A null preset adds 0 to the hash. The HSL array adds a hash of its contents, which keeps the
     * hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = targetIndex
        result = 31 * result + colorId
        result = 31 * result + (currentFilterColor?.hashCode() ?: 0)
        result = 31 * result + currentHslColor.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FontColorInfo(targetIndex=$targetIndex, colorId=$colorId, currentFilterColor=$currentFilterColor, currentHslColor=${currentHslColor.contentToString()})"
    }
}
