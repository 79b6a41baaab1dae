/*
 * Carries one font filter choice (filter id, color id, resolved color and the onlySet flag) as a
 * value. Equality and hash cover all four, so two choices with the same ids but different colors
 * differ.
 */
package com.miui.keyguard.editor.data.preset

class FontFilterData(
    //滤镜选择ID
    var filterId: Int,
    //颜色ID
    val colorId: Int,
    //颜色
    val color: Int,
    //是否只做颜色设置
    val onlySet: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontFilterData) return false

        if (filterId != other.filterId) return false
        if (colorId != other.colorId) return false
        if (color != other.color) return false
        if (onlySet != other.onlySet) return false

        return true
    }

    /**
     * filterId is var, so the hash follows its current value. All four fields use the same
     * 31-multiplier scheme.
     */
    override fun hashCode(): Int {
        var result = filterId.hashCode()
        result = 31 * result + colorId.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + onlySet.hashCode()
        return result
    }

    override fun toString(): String {
        return "FontFilterData(filterId=$filterId, colorId=$colorId, color=$color, onlySet=$onlySet)"
    }
}
