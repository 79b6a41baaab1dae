/*
 * Adds spacing between the cells of a grid RecyclerView. Each gap is split between neighbouring
 * columns so all cells keep the same width. An outer margin is optional, and horizontal offsets
 * are mirrored in right-to-left layouts.
 */
package com.miui.keyguard.editor.history

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.utils.DeviceUtil

internal class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // NO_POSITION (-1), returned for a view without an adapter position, is treated as
        // position 0.
        val itemPosition = parent.getChildAdapterPosition(view).coerceAtLeast(0)
        val column = itemPosition % spanCount
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30. Each inner gap totals 30 and both edges get 30. Integer division can drop
            // a pixel.
            val left = spacing - column * spacing / spanCount
            val right = (column + 1) * spacing / spanCount
            // In RTL layouts the horizontal offsets are mirrored
            if (DeviceUtil.isRtl(view.context)) {
                outRect.left = right
            } else {
                outRect.left = left
            }
            if (DeviceUtil.isRtl(view.context)) {
                outRect.right = left
            } else {
                outRect.right = right
            }

            if (itemPosition < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0: a gap of 30 between
            // columns, none at the sides, and a top gap only on rows after the first.
            val left = column * spacing / spanCount
            val right = spacing - (column + 1) * spacing / spanCount
            if (DeviceUtil.isRtl(view.context)) {
                outRect.left = right
            } else {
                outRect.left = left
            }
            if (DeviceUtil.isRtl(view.context)) {
                outRect.right = left
            } else {
                outRect.right = right
            }
            if (itemPosition >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
