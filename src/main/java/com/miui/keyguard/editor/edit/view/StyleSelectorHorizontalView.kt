/*
 * Style selector that supplies an EditorDialogHorizontalRecyclerView as its item list, full width
 * and as tall as its content.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.miui.keyguard.editor.R

class StyleSelectorHorizontalView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseStyleSelectorView<T>(context, attrs)
{
    override fun createItemList(): EditorDialogHorizontalRecyclerView {
        return EditorDialogHorizontalRecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The same inset is used on the left and right, and with clipToPadding off, items
            // scroll through the padded edges instead of being cut off at them.
            setPadding(
                resources.getDimensionPixelSize(
                    R.dimen.kg_classic_clock_font_margin_left
                ), 0,
                resources.getDimensionPixelSize(
                    R.dimen.kg_classic_clock_font_margin_left
                ), 0
            )
            clipToPadding = false
        }
    }
}
