/*
 * Keeps its colours, one reusable rectangle and one paint. The shader is rebuilt whenever the
 * bounds change or new colours arrive, so draw only paints the prepared rounded rectangle. Alpha
 * and colour filter changes apply to the whole bar.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.miui.keyguard.editor.R

/**
 * The track of a colour seek bar: a rounded bar filled with a left-to-right gradient of the given
 * colours, so the bar shows the colours its positions stand for.
 */
abstract class ColorProgressDrawable(context: Context, colors: IntArray) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val radius: Float = context.resources.getDimension(R.dimen.kg_color_progress_radius)
    private var colors: IntArray = colors

    fun setColors(colors: IntArray) {
        this.colors = colors
        // The gradient spans the current bounds, so it is rebuilt here rather than at the next
        // bounds change.
        updateShader(bounds)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateShader(bounds)
    }

    private fun updateShader(bounds: Rect) {
        rect.set(bounds)
        // Positions are null, so two or more colours are spread evenly. With bounds from 0 to 100
        // and three colours, they sit at 0, 50 and 100, and CLAMP holds the end colours beyond
        // those points.
        paint.shader = when {
            colors.size >= 2 -> LinearGradient(
                rect.left, 0f, rect.right, 0f, colors, null, Shader.TileMode.CLAMP
            )
            else -> null
        }
        // A single colour is painted flat with the paint colour, because the shader was just
        // cleared.
        if (colors.size == 1) {
            paint.color = colors[0]
        }
    }

    override fun draw(canvas: Canvas) {
        // With no colours nothing is drawn, whatever the paint still holds from earlier colours.
        if (colors.isEmpty()) return
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
