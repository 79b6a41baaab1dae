/*
 * Wraps a rounded, center-cropped ImageView inset by a padding dimension on every side and places
 * it on a PageTransitionLayer. prepare attaches it around a preview rect grown by that inset.
 * reset calls prepare, then scales and translates the view from a top-left pivot so it lines up
 * with a template rect. The bitmap and foreground setters only change the inner image's content.
 */
package com.miui.keyguard.editor.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.PageTransitionLayer
import com.miui.keyguard.editor.view.RoundOutlineProvider

@SuppressLint("ViewConstructor")
internal class OutlineElement(context: Context) : FrameLayout(context) {
    /**
     * The inset on each side of the image, also used by prepare to grow the preview rect so the
     * image area stays the preview size.
     */
    val spacing = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_padding)
    val element: ImageView = ImageView(context)

    init {
        element.scaleType = ImageView.ScaleType.CENTER_CROP
        element.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            leftMargin = spacing
            topMargin = spacing
            rightMargin = spacing
            bottomMargin = spacing
        }
        // With the round outline provider, this clips the image to rounded corners.
        element.clipToOutline = true
        element.outlineProvider = RoundOutlineProvider(
            resources.getDimension(R.dimen.kg_preview_image_corner_radius)
        )
        addView(element)
    }

    fun setElementBitmap(bitmap: Bitmap) {
        element.setImageBitmap(bitmap)
    }

    fun setElementForeground(foreground: Drawable) {
        element.foreground = foreground
    }

    fun reset(layer: PageTransitionLayer, templateRect: Rect, previewRect: Rect) {
        // Returning early avoids dividing by a zero preview width or height below.
        if (previewRect.width() <= 0 || previewRect.height() <= 0) {
            Log.e("Keyguard-Editor-Transition", "previewRect is empty")
            return
        }
        prepare(layer, previewRect)
        pivotX = 0F
        pivotY = 0F
        // For example, a 200x400 template over a 400x800 preview gives scale 0.5 on both axes,
        // anchored at the top-left pivot set above.
        val scaleX = templateRect.width().toFloat() / previewRect.width().toFloat()
        val scaleY = templateRect.height().toFloat() / previewRect.height().toFloat()
        this.scaleX = scaleX
        this.scaleY = scaleY
        // A template left of 50 against a preview left of 100 shifts the view by -50.
        val translationX = templateRect.left - previewRect.left
        val translationY = templateRect.top - previewRect.top
        this.translationX = translationX.toFloat()
        this.translationY = translationY.toFloat()
    }

    fun prepare(layer: PageTransitionLayer, previewRect: Rect) {
        // Detaching first lets prepare run repeatedly, since adding a view that already has a
        // parent throws IllegalStateException.
        if (parent == layer) {
            layer.removeView(this)
        }
        // With spacing 10, a preview rect of (100,100,300,500) becomes (90,90,310,510), which is
        // 220x420.
        val outlineRect = Rect(
            previewRect.left - spacing,
            previewRect.top - spacing,
            previewRect.right + spacing,
            previewRect.bottom + spacing
        )
        layoutParams = ViewGroup.LayoutParams(
            outlineRect.width(),
            outlineRect.height()
        )
        layer.addView(this, outlineRect)
    }
}
