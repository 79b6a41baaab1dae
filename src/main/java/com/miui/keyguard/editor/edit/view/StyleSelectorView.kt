/*
 * Style selector whose item list is a miuix RecyclerView, built with the same size and insets as
 * the horizontal variant.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.miui.keyguard.editor.R
import miuix.recyclerview.widget.RecyclerView

class StyleSelectorView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseStyleSelectorView<T>(context, attrs)
{
    override fun createItemList(): RecyclerView {
        return RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // One dimension gives equal left and right insets, and clipToPadding off lets items
            // draw into that inset while they scroll.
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
