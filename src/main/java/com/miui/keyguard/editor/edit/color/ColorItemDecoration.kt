/*
 * Computes grid gaps for a horizontally scrolling GridLayoutManager. Gaps go between rows and
 * columns, and the first and last rows along the scroll get an edge gap. The actual offsets are
 * applied through setItemOffsetsInternal from BaseItemDecoration.
 */
package com.miui.keyguard.editor.edit.color

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.edit.view.decoration.BaseItemDecoration

class ColorItemDecoration : BaseItemDecoration() {
    private var horizontalSpace = 0
    private var verticalSpace = 0
    private var firstOrLastSpace = 0

    override fun setItemOffsets(
        view: View,
        parent: RecyclerView,
        outRect: Rect,
        layoutManager: RecyclerView.LayoutManager,
        position: Int,
        itemCount: Int,
        resources: Resources
    ) {
        // Any other layout manager or orientation gets no offsets from this method.
        if (layoutManager is GridLayoutManager && layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            val column: Int = position % layoutManager.spanCount
            // With spanCount 3, position 7 gives column 1 and row 2, so row counts along the
            // horizontal scroll and column counts across the spans.
            val row = position / layoutManager.spanCount
            val left = if (row > 0) horizontalSpace else firstOrLastSpace
            // The first span in each row has no top gap, so the spacing falls only between spans.
            val top = if (column > 0) verticalSpace else 0
            // The edge gap goes to the row whose row + 1 equals itemCount / spanCount, for example
            // row 2 when 9 items fill 3 spans.
            val right = if (row + 1 == itemCount / layoutManager.spanCount) firstOrLastSpace else 0
            val bottom = 0
            setItemOffsetsInternal(outRect, left, top, right, bottom, resources)
        }
    }
}
