/*
 * Spaces a grid of selector items. The bean type of each item, read from the adapter's data, picks
 * the rule. Normal items get offsets from their row and column, with label items left out of the
 * cell count through the getLabelOffset callback. Label items and the remaining type get equal
 * start and end spacing plus a top or bottom margin.
 */
package com.miui.keyguard.editor.edit.view.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean
import com.miui.keyguard.editor.edit.view.ClassicTextStyleSelectorAdapter

class GridEditorItemDecoration(
    private val leftAndRightOffsetResId: Int,
    private val topAndBottomOffsetResId: Int,
    private val itemWidthResId: Int,
    private val rowGapOffsetResId: Int,
    private val getLabelOffset: (Int) -> Int
) : BaseItemDecoration() {

    override fun setItemOffsets(
        view: View,
        parent: RecyclerView,
        outRect: Rect,
        layoutManager: RecyclerView.LayoutManager,
        position: Int,
        itemCount: Int,
        resources: Resources
    ) {
        // Without that adapter or its data, the item counts as normal.
        val itemType = (parent.adapter as? ClassicTextStyleSelectorAdapter)
            ?.data?.get(position)
            ?.beanType ?: ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL
        val spaceRight = resources.getDimensionPixelOffset(leftAndRightOffsetResId)
        if (itemType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) {
            // A layout manager that is not a grid leaves outRect untouched.
            val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: return

            // Rows are rounded up: 7 items in 3 spans give 2 + 1 = 3 rows.
            val totalRows = itemCount / spanCount + if (itemCount.mod(spanCount) > 0) 1 else 0
            val labelOffset = getLabelOffset(position)
            // Label items take no grid cell, so they are left out of the index
            val index = position - labelOffset
            val row = index / spanCount
            val offsetVertical = resources.getDimensionPixelOffset(topAndBottomOffsetResId)
            // Only the first row gets the outer top space. The last row gets it at the bottom, and
            // every other row gets the row gap.
            val top = if (row == 0) offsetVertical else 0
            val bottom = if (row != totalRows - 1) {
                resources.getDimensionPixelOffset(rowGapOffsetResId)
            } else {
                offsetVertical
            }
            val itemWidth = resources.getDimensionPixelOffset(itemWidthResId)
            // spaceH is the width left over per column: a 1000 px list with four 200 px items
            // gives (1000 − 800) / 4 = 50.
            val spaceH = (parent.measuredWidth - itemWidth * spanCount) / spanCount
            val column = index.mod(spanCount)

            // Simplified, left is spaceRight − spaceH × column, so column 2 with spaceRight 30 and
            // spaceH 50 gives −70. A single column instead centres the item and gets no right
            // offset.
            val left = if (spanCount > 1) {
                val cs = if (column == 0) {
                    spaceRight
                } else {
                    column * itemWidth + spaceRight
                } - (itemWidth + spaceH) * column
                cs
            } else {
                (parent.measuredWidth - itemWidth) / 2
            }

            val right = if (spanCount > 1) {
                val msg = spaceRight + itemWidth * column
                // Simplified, right is spaceRight − itemWidth − spaceH × column.
                msg - ((column + 1) * itemWidth + spaceH * column)
            } else {
                0
            }
            setItemOffsetsInternal(outRect, left, top, right, bottom, resources)
        } else {
            // A label gets the label top margin; any other non-normal type gets the bottom margin.
            if (itemType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_LABEL) {
                setItemOffsetsInternal(
                    outRect, spaceRight, resources.getDimensionPixelOffset(R.dimen.kg_classic_text_editor_item_type_label_margin_top),
                    spaceRight, 0, resources
                )
            } else {
                setItemOffsetsInternal(
                    outRect, spaceRight, 0, spaceRight,
                    resources.getDimensionPixelOffset(R.dimen.kg_classic_text_editor_item_type_label_margin_bottom), resources
                )
            }
        }
    }


}
