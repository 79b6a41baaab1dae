package com.miui.keyguard.editor.data.preset

class FontFilter(
    //标题Id
    val targetTitleResId: Array<Int?>,
    //滤镜组
    val filterGroups: Array<Array<FilterGroup>>,
    //是否支持不同颜色
    val supportDifferentColor: Boolean = false,
) {
    //是否可修改
    val targetMutable: Array<Boolean?> by lazy { arrayOfNulls<Boolean?>(2).apply{
        // Both entries start true; the array is built on first access and takes no part in
        // equality.
        this[0] = true
        this[1] = true
    } }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontFilter

        if (!targetTitleResId.contentEquals(other.targetTitleResId)) return false
        // contentEquals is shallow here, so inner arrays are compared by reference: separate
        // arrays with equal groups make the filters unequal.
        if (!filterGroups.contentEquals(other.filterGroups)) return false
        if (supportDifferentColor != other.supportDifferentColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = targetTitleResId.contentHashCode()
        result = 31 * result + filterGroups.contentHashCode()
        result = 31 * result + supportDifferentColor.hashCode()
        return result
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when dynamicTextIndex is outside filterGroups.
     */
    fun getCurrentFilterData(dynamicTextIndex: Int): Array<FilterGroup> = filterGroups[dynamicTextIndex]

    override fun toString(): String {
        return "FontFilter(targetTitleResId=${targetTitleResId.contentToString()}, filterGroups=${filterGroups.contentToString()}, supportDifferentColor=$supportDifferentColor)"
    }
}
