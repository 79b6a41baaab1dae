/*
 * Pairs a selected filter id with the index of the current filter type. Equality and hash use both
 * var fields, so the hash changes when either is reassigned.
 */
package com.miui.keyguard.editor.data.preset

class FontFilterInfo(
    //选择ID
    var filterId: Int,
    //当前颜色选择的Index
    var currentFilterTypeIndex: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontFilterInfo

        if (filterId != other.filterId) return false
        if (currentFilterTypeIndex != other.currentFilterTypeIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, filterId 2 with index 1 gives 31*2+1 = 63.
        var result = filterId
        result = 31 * result + currentFilterTypeIndex
        return result
    }

    override fun toString(): String {
        return "FontFilterInfo(filterId=$filterId, currentFilterTypeIndex=$currentFilterTypeIndex)"
    }

}
