/*
 * Groups the template items of one floor number with optional title and description values, and
 * carries mutable view state: a selected position starting at RecyclerView.NO_POSITION, a loop
 * flag and an item type.
 */
package com.miui.keyguard.editor.homepage.bean

import androidx.recyclerview.widget.RecyclerView

class FloorItemBean(
    val floor: Int,
    val title: Int?,
    private val desc: Int?,
    val items: MutableList<TemplateItemBean>
) {

    var selectPosition = RecyclerView.NO_POSITION

    var isLoop: Boolean? = true

    var itemType = 2

    /**
     * Ignores selectPosition, isLoop and itemType, so beans that differ only in that view state
     * still compare equal; hashCode uses the same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloorItemBean) return false

        if (floor != other.floor) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = floor.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "FloorItemBean(floor=$floor, title=$title, desc=$desc, items=$items)"
    }
}
