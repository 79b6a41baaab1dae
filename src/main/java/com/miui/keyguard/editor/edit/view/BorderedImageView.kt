/*
 * Draws an image clipped to a rounded rectangle with a thin outline along the same edge. The
 * outline is dark-mode dependent and chosen once when the view is created. On each draw, the path
 * is rebuilt from the current size, the canvas is clipped to it, the image is drawn, and the
 * outline is stroked on top.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.view.isDarkMode

class BorderedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val path = Path()
    private val cornerRadius: Float = context.resources.getDimensionPixelSize(
        R.dimen.kg_template_view_alert_dialog_preview_radius
    ).toFloat()
    private val strokeWidth = context.resources
        .getDimensionPixelOffset(R.dimen.kg_editor_stroke_width).toFloat()
    /**
     * The color is fixed at construction, so a later dark-mode change is not reflected until the
     * view is recreated.
     */
    private val strokePaint = Paint().apply {
        color = context.resources.getColor(
            if (isDarkMode(context)) {
                R.color.kg_white_30
            } else {
                R.color.kg_black_30
            }
        )
        style = Paint.Style.STROKE
        strokeWidth = this@BorderedImageView.strokeWidth
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // view. With width 2 the rect spans 1 to width-1, and the stroke's outer edge reaches 0.
        val halfStrokeWidth = strokeWidth / 2
        val rect = RectF(
            halfStrokeWidth,
            halfStrokeWidth,
            width - halfStrokeWidth,
            height - halfStrokeWidth
        )
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // Clipping before super.onDraw cuts the image's corners; drawing the path after puts the
        // outline above the image.
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.drawPath(path, strokePaint)
    }

}
