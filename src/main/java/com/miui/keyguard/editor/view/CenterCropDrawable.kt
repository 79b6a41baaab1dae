/*
 * Draws a bitmap centered in its bounds. When the bounds are larger than the bitmap in either
 * direction, it scales up so the bitmap covers them. setBounds computes the scale, offsets and
 * pivot, and draw applies them.
 */
package com.miui.keyguard.editor.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Log

private const val TAG = "CenterCropDrawable"

class CenterCropDrawable(private val mBitmap: Bitmap) : Drawable() {
    private var scale = 1f
    private var tX = 0f
    private var tY = 0f
    private var pX = 0f
    private var pY = 0f

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // With empty bounds, the previous scale and offsets stay in place.
        if (bounds.isEmpty) {
            return
        }
        val dstWidth = bounds.width()
        val dstHeight = bounds.height()
        val srcWidth = mBitmap.width
        val srcHeight = mBitmap.height
        // The larger ratio makes the bitmap cover both dimensions. For example, a 1000x500 bitmap
        // in 400x400 bounds gives scale max(0.4, 0.8) = 0.8, tX = -300 and tY = -50. The pivot is
        // (200, 200).
        scale = maxOf(dstWidth.toFloat() / srcWidth, dstHeight.toFloat() / srcHeight)
        tX = (dstWidth - srcWidth) / 2f
        tY = (dstHeight - srcHeight) / 2f
        pX = dstWidth / 2f
        pY = dstHeight / 2f
        Log.i("CenterCropDrawable", "srcWidth = $srcWidth,srcHeight = $srcHeight,dstWidth = $dstWidth,dstHeight = $dstHeight")
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty || mBitmap.isRecycled) {
            return
        }
        val saveCount = canvas.save()
        // The bitmap is only ever scaled up. In the example above, 0.8 is skipped, so the bitmap
        // is drawn at natural size and cropped by the bounds. Scaling about the pivot keeps the
        // bitmap's center at the center of the bounds.
        if (scale > 1) {
            Log.i("CenterCropDrawable", "scale is $scale")
            canvas.scale(scale, scale, pX, pY)
        }
        Log.i("CenterCropDrawable", "translate x is $tX,translate y is $tY")
        canvas.drawBitmap(mBitmap, tX, tY, null)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Alpha and the color filter are ignored, and the bitmap is drawn with a null paint.
     */
    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
