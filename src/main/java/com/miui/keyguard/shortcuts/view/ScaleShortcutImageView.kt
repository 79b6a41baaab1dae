/*
 * Draws the image scaled by `imageScale` about the view's centre, wrapping the normal image draw
 * in a canvas save and restore.
 */
package com.miui.keyguard.shortcuts.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.jvm.JvmOverloads

/**
 * 这个类是负责放大渲染图标的imageView
 */
class ScaleShortcutImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * At 1f the scale is the identity, so drawing matches a plain image view.
     */
    private val imageScale = 1f
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.scale(imageScale, imageScale, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
