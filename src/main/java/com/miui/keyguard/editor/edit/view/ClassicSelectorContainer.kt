/*
 * Wraps at most one child and keeps its measured height between a minimum and a maximum set in
 * XML. When neither bound is set, or there is no child, it measures like a plain FrameLayout.
 * Otherwise it takes its size from the child alone.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import kotlin.math.max

class ClassicSelectorContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val containerMaxHeight: Int
    private val containerMinHeight: Int

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ClassicSelectorContainer)
        containerMaxHeight = array.getDimensionPixelOffset(R.styleable.ClassicSelectorContainer_containerMaxHeight, 0)
        containerMinHeight = array.getDimensionPixelOffset(R.styleable.ClassicSelectorContainer_containerMinHeight, 0)
        array.recycle()
    }

    /**
     * Throws on a second child at measure time, not when the child is added.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount > 1) {
            throw IllegalArgumentException("only one child !!!")
        }
        if (containerMaxHeight == 0 && containerMinHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        getChildAt(0).apply {
            // Example: max 300 and min 100. A child wanting 50 gives 100, and a child wanting 400
            // is held to 300. If only the minimum is set, the child gets at most 0 and the
            // container measures at the minimum.
            measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(containerMaxHeight, MeasureSpec.AT_MOST))
            this@ClassicSelectorContainer.setMeasuredDimension(measuredWidth, max(measuredHeight, containerMinHeight))
        }
    }
}
