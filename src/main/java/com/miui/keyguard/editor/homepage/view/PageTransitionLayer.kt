/*
 * Places each child at the absolute rect it was added with, ignoring the frame's own bounds, and
 * keeps the view-to-rect map in step with the children through the remove overrides.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class PageTransitionLayer @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FrameLayout(context, attr) {
    /**
     * Insertion-ordered, so children are laid out in the order they were added.
     */
    private val children: MutableMap<View, Rect> = LinkedHashMap<View, Rect>()

    fun addView(child: View, position: Rect) {
        // The rect is stored before the child is attached, so it is in the map by the next layout
        // pass.
        children.put(child, position)
        addView(child)
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        children.remove(view)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        children.clear()
    }

    // Each child is placed at the fixed rect it was added with.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children attached through the plain addView overloads have no entry here and are not
        // laid out.
        for (entry in children.entries) {
            val child = entry.key
            val rect = entry.value
            child.layout(rect.left, rect.top, rect.right, rect.bottom)
        }
    }
}
