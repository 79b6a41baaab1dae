/*
 * An image view that tints its drawable with one of two colors depending on selection state. It is
 * always measured as a fixed square.
 */
package com.miui.keyguard.editor.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.miui.keyguard.editor.R

class AlignSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private val selectColor: Int
    private val unselectColorResId: Int

    init {
        // The unselected color comes from the theme's signatureAlignColor and falls back to gray
        // if it is unset. Despite its name, unselectColorResId holds a resolved color value.
        context.obtainStyledAttributes(
            intArrayOf(R.attr.signatureAlignColor)
        ).apply {
            selectColor = ContextCompat.getColor(context, R.color.kg_align_select_view_foreground_color_selected)
            unselectColorResId = getColor(0, Color.GRAY)
            recycle()
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // SRC_IN replaces the drawable's colors but keeps its alpha. No tint is applied until
        // setSelected is called, and a drawable set later stays untinted until the next call.
        val colorToUse = if (selected) selectColor else unselectColorResId
        drawable?.colorFilter = PorterDuffColorFilter(colorToUse, PorterDuff.Mode.SRC_IN)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs and padding are ignored; width and height both come from this one
        // dimension.
        val size = resources.getDimensionPixelSize(R.dimen.kg_align_select_view_size)
        setMeasuredDimension(size, size)
    }
}
