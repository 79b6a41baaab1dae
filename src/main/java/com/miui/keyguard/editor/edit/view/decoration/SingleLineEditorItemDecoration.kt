/*
 * Spaces a single-row list. The first item gets the first-and-last dimension at its start and the
 * last item gets it at its end. Every other end gets otherItemOffset, or nothing when that id is
 * null.
 */
package com.miui.keyguard.editor.edit.view.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R

class SingleLineEditorItemDecoration(
    private val firstAndLastItemOffset: Int = R.dimen.kg_editor_first_and_last_item_offset,
    private val otherItemOffset: Int? = null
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
        var left = 0
        var right = otherItemOffset?.let { resources.getDimensionPixelOffset(it) }?:0
        // With one item, position 0 wins, so that item's end keeps the otherItemOffset spacing.
        if (position == 0) {
            left = resources.getDimensionPixelOffset(firstAndLastItemOffset)
        } else if (position == itemCount - 1) {
            right = resources.getDimensionPixelOffset(firstAndLastItemOffset)
        }
        setItemOffsetsInternal(outRect, left, 0, right, 0, resources)
    }
}
