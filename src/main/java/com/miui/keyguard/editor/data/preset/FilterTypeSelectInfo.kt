/*
 * Records which color and index are selected for one filter type, and gathers the colors the user
 * has modified in a set that is created on first access.
 */
package com.miui.keyguard.editor.data.preset

class FilterTypeSelectInfo(
    var selectColorId: Int,
    var currentColorIndex: Int = 0
) {
    private val modifyColorSet by lazy {
        LockedHashSet<FilterColor>()
    }
    val modifyColor: LockedHashSet<FilterColor>
        get() = modifyColorSet

    fun addModifyColor(filterColor: FilterColor) {
        modifyColor.add(filterColor)
    }

    /**
     * Only the two selection fields count, and the modified-color set is ignored. Both fields are
     * var, so the hash follows their current values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterTypeSelectInfo) return false

        if (selectColorId != other.selectColorId) return false
        if (currentColorIndex != other.currentColorIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = selectColorId.hashCode()
        result = 31 * result + currentColorIndex.hashCode()
        return result
    }

    override fun toString(): String {
        return "FilterTypeSelectInfo(selectColorId=$selectColorId, currentColorIndex=$currentColorIndex)"
    }
}
