/*
 * Pages rows of clock templates, each row backed by its own ClockTemplateAdapter, and keeps one
 * selection across all rows. A click in any row goes through clickCallback, which moves the
 * selection and then reports the item through editCallback. Row adapters are stored by position
 * when bound, so a selection change refreshes only the old and new cells.
 */
package com.miui.keyguard.editor.view

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback

class ClockTemplatePagerAdapter(
    editCallback: EditCallback,
    lastSelectedItem: ClockTemplateItem?
) : ListAdapter<ClockTemplateRow, ClockTemplatesViewHolder>(diffCallback) {

    private val clickCallback: (ClockTemplateItem, Int) -> Unit = { item, _ ->
        updateSelectedItem(item)
        editCallback.onEdited(200, item)
    }

    private var lastSelectedItem: ClockTemplateItem? = lastSelectedItem
    /**
     * Row and column of the selected cell, used as the map key and the position to refresh. Both
     * are -1 when nothing was selected at start.
     */
    private var lastSelectedRow = lastSelectedItem?.rowIndex ?: -1
    private var lastSelectedColumn = lastSelectedItem?.columnIndex ?: -1
    /**
     * Keyed by pager position and overwritten on each bind. A lookup by rowIndex reaches the right
     * adapter only when an item's rowIndex equals its row's position.
     */
    private val clockTemplateAdapterMap = mutableMapOf<Int, ClockTemplateAdapter>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClockTemplatesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.kg_clock_template_view,
            parent,
            false
        )
        return ClockTemplatesViewHolder(view, clickCallback)
    }

    override fun onBindViewHolder(
        holder: ClockTemplatesViewHolder,
        position: Int
    ) {
        clockTemplateAdapterMap[position] = holder.clockTemplateAdapter
        val item = getItem(position)
        holder.bindClockTemplatesView(item)
    }

    fun updateSelectedItem(item: ClockTemplateItem) {
        val row = lastSelectedItem?.rowIndex
        val column = lastSelectedItem?.columnIndex
        val newRow = item.rowIndex
        val newColumn = item.columnIndex
        Log.d(TAG, "updateSelectedItem: lastSelected: $row $column, newSelected: $newRow $newColumn")
        // Selection is flipped in place on the item objects, so explicit notifyItemChanged calls
        // refresh both cells. For example, moving from row 0 column 2 to row 1 column 0 clears the
        // old flag and refreshes cell 2 of row 0. It then sets the new flag and refreshes cell 0
        // of row 1. An item equal to the current one changes nothing here.
        if (lastSelectedItem != item) {
            lastSelectedItem?.isSelected = false
            clockTemplateAdapterMap[lastSelectedRow]?.notifyItemChanged(lastSelectedColumn)
            item.isSelected = true
            lastSelectedItem = item
            lastSelectedRow = item.rowIndex
            lastSelectedColumn = item.columnIndex
            clockTemplateAdapterMap[lastSelectedRow]?.notifyItemChanged(lastSelectedColumn)
        }
    }

    companion object {
        private const val TAG = "ClockTemplatePagerAdapter"

        val diffCallback = object : DiffUtil.ItemCallback<ClockTemplateRow>() {

            override fun areItemsTheSame(
                oldItem: ClockTemplateRow,
                newItem: ClockTemplateRow
            ): Boolean {
                return oldItem.titleId == newItem.titleId
            }

            override fun areContentsTheSame(
                oldItem: ClockTemplateRow,
                newItem: ClockTemplateRow
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
