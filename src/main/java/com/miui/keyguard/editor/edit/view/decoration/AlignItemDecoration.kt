/*
 * Sets horizontal spacing for items in a row-like list from dimension resource ids: only the right
 * (end) side gets a value, and top, bottom and left stay zero.
 */
package com.miui.keyguard.editor.edit.view.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AlignItemDecoration : BaseItemDecoration() {

    private var firstAndLastItemOffset = 0
    private var otherItemOffset: Int? = null

    override fun setItemOffsets(
        view: View,
        parent: RecyclerView,
        outRect: Rect,
        layoutManager: RecyclerView.LayoutManager,
        position: Int,
        itemCount: Int,
        resources: Resources
    ) {
        // A null resource id gives no spacing.
        val spaceRight =
            otherItemOffset?.let { resources.getDimensionPixelOffset(it) }
                ?: 0
        // The last item takes the first-and-last dimension instead, unless it is also the first (a
        // one-item list); an id of 0 there means no spacing.
        setItemOffsetsInternal(
            outRect,
            0,
            0,
            if (position != 0 && position == itemCount - 1)
                if (firstAndLastItemOffset != 0) resources.getDimensionPixelOffset(firstAndLastItemOffset) else 0
            else
                spaceRight,
            0,
            resources
        )
    }

}
