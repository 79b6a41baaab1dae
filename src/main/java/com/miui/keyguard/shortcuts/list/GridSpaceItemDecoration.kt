/*
 * Spaces the cells of a grid RecyclerView. Each item's insets come from its column and position
 * alone, so the decoration keeps no state and each item is measured on its own.
 */
package com.miui.keyguard.shortcuts.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even gaps for a grid of spanCount columns: horizontalSpace between columns (none at the outer edges) and
 * verticalSpace above every row but the first.
 */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val horizontalSpace: Int,
    private val verticalSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Items being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // A staggered grid places items by span, not by position.
        val column = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: (position % spanCount)
        // Each column gives up the same total width, so the columns stay equal.
        outRect.left = column * horizontalSpace / spanCount
        // For example, spanCount 3 and horizontalSpace 30 give (left, right) of (0, 20), (10, 10)
        // and (20, 0). Each column gives up 20 in total, and neighbouring insets add up to 30.
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount
        outRect.top = if (position < spanCount) 0 else verticalSpace
    }
}
