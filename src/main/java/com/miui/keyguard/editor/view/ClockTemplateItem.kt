/*
 * Holds one clock template entry: its drawable resource name and its configuration. It also holds
 * selection, grid position and hide state, which adapters change in place.
 */
package com.miui.keyguard.editor.view

import com.miui.keyguard.editor.data.bean.TemplateConfig

/**
 * Clock theme item data class
 * @param templateRes Template drawable resource name
 * @param templateConfig Template configuration
 * @param isSelected Whether the item is selected
 * @param rowIndex Row index
 * @param columnIndex Column index
 * @param hideFlag Hide flag
 */
data class ClockTemplateItem(
    val templateRes: String,
    val templateConfig: TemplateConfig,
    var isSelected: Boolean = false,
    var rowIndex: Int = -1,
    var columnIndex: Int = -1,
    var hideFlag: Int = 0
) {

    /**
     * Declared outside the constructor, so equals, hashCode and the data class copy ignore it. The
     * view holder only sets an accessibility description when this is non-null.
     */
    var contentDescription: String? = null

    fun setIndex(rowIndex: Int, columnIndex: Int) {
        this.rowIndex = rowIndex
        this.columnIndex = columnIndex
    }

    /**
     * Structural equality over all six constructor fields. Because isSelected is included,
     * flipping selection makes an item unequal to a copy whose flag was not flipped.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ClockTemplateItem
        if (templateRes != other.templateRes) return false
        if (templateConfig != other.templateConfig) return false
        if (isSelected != other.isSelected) return false
        if (rowIndex != other.rowIndex) return false
        if (columnIndex != other.columnIndex) return false
        return hideFlag == other.hideFlag
    }

    override fun hashCode(): Int {
        var result = isSelected.hashCode()
        result = 31 * result + rowIndex
        result = 31 * result + columnIndex
        result = 31 * result + hideFlag
        result = 31 * result + templateRes.hashCode()
        result = 31 * result + templateConfig.hashCode()
        return result
    }
}
