/*
 * Base for the editor's item decorations. getItemOffsets reads the item's position and the item
 * count from the layout manager and passes them to the subclass's setItemOffsets. The subclass
 * then writes its spacing through setItemOffsetsInternal, which mirrors it for right-to-left
 * layouts.
 */
package com.miui.keyguard.editor.edit.view.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager nothing is computed, and outRect stays as RecyclerView passed
        // it.
        val layoutManager = parent.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val itemPosition = layoutManager.getPosition(view)
        setItemOffsets(
            view,
            parent,
            outRect,
            layoutManager,
            itemPosition,
            itemCount,
            view.resources
        )
    }

    abstract fun setItemOffsets(
        view: View,
        parent: RecyclerView,
        outRect: Rect,
        layoutManager: RecyclerView.LayoutManager,
        position: Int,
        itemCount: Int,
        resources: Resources
    )

    /**
     * Left and right here mean start and end. Under RTL they are swapped, so left 10 and right 0
     * become an outRect with left 0 and right 10.
     */
    protected fun setItemOffsetsInternal(
        outRect: Rect,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        resources: Resources
    ) {
        var realLeft = left
        var realRight = right
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            realLeft = right
            realRight = left
        }
        outRect.set(realLeft, top, realRight, bottom)
    }
}
