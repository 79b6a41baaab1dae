/*
 * An image view whose content is clipped to the largest circle centered in the view.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.min

class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // The path is reused and rebuilt on each draw, so a size change takes effect at the next
        // frame.
        path.reset()
        // For example, a 200x100 view gives radius 50 centered at (100, 50).
        val radius = min(width, height) / 2f
        path.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
