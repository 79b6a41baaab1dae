/*
 * Derives colour-mode values from a wallpaper bitmap for a template view, and applies or clears a
 * colour-inverting filter on an ImageView. colorModes first crops the bitmap to the wallpaper
 * layer's position, or to the view bounds, unless it is told the bitmap is already cropped. It
 * then measures three modes: one for the whole uncropped bitmap, one for a scale-hint area and one
 * for a function-bar text area. Both areas are fractional rectangles read from dimension resources
 * and widened to at least one pixel before BitmapUtil crops and measures them.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.util.Log
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.utils.BitmapUtil

private const val TAG = "TemplateViews"

/**
 * Returns null when the bitmap is null or the first crop fails. Either area mode inside the result
 * can still be null on its own when its sub-crop fails.
 */
fun BaseTemplateView.colorModes(
    bitmap: Bitmap?,
    cropped: Boolean
): ColorModes? {
    if (bitmap == null) {
        Log.w(TAG, "get colorModes, bitmap is null")
        return null
    }
    Log.d(
        TAG, "cropped=" + cropped + " bitmap.width=" + bitmap.width + " bitmap.height="
                + bitmap.height
    )
    // When cropped is true the bitmap is used as is, so the area rectangles are scaled against its
    // full size.
    val croppedBitmap: Bitmap?
    if (!cropped) {
        // Falls back to the whole view area when the wallpaper layer has no position
        val positionInfo: WallpaperPositionInfo = getWallpaperLayer<IWallpaperLayer>()?.getPosition(bitmap)
            ?: run {
                Log.w(TAG, "get colorModes, positionInfo is null, view size rect")
                WallpaperPositionInfo(
                    0F,
                    0F, width.toFloat(), height.toFloat(), null
                )
            }
        // The float positions are truncated by toInt, and the arguments go in the order left,
        // right, top, bottom.
        croppedBitmap = BitmapUtil.cropBitmap(
            bitmap,
            positionInfo.left.toInt(),
            positionInfo.right.toInt(),
            positionInfo.top.toInt(),
            positionInfo.bottom.toInt()
        )
    } else {
        croppedBitmap = bitmap
    }
    if (croppedBitmap != null) {
        return ColorModes(
            BitmapUtil.getColorMode(bitmap),
            croppedBitmap.wallpaperScaleHintColorMode(context),
            croppedBitmap.functionBarTextColorMode(context)
        )
    }
    Log.w(TAG, "get colorModes, croppedBitmap is null")
    return null
}

private fun Bitmap.wallpaperScaleHintColorMode(context: Context): Int? {
    val rect = colorModeRect(
        context, this,
        R.dimen.kg_scale_hint_color_mode_rect_left_scale,
        R.dimen.kg_scale_hint_color_mode_rect_top_scale,
        R.dimen.kg_scale_hint_color_mode_rect_width_scale,
        R.dimen.kg_scale_hint_color_mode_rect_height_scale
    )
    // A tiny width fraction can truncate to an empty rect. For example, width 100, left 0.5 and
    // width scale 0.004 give left 50 and right 50, so right becomes 51. If left already equals the
    // bitmap width, the rect stays empty.
    if (rect.right <= rect.left) {
        Log.d(TAG, "scale hint reset right rect=" + rect + " bitmap.width=" + width)
        rect.right = Math.min(rect.left + 1, width)
    }
    if (rect.bottom <= rect.top) {
        Log.d(TAG, "scale hint reset bottom rect=" + rect + " bitmap.height=" + height)
        rect.bottom = Math.min(rect.top + 1, height)
    }
    return areaColorMode(this, rect)
}

private fun Bitmap.functionBarTextColorMode(context: Context): Int? {
    val rect = colorModeRect(
        context, this,
        R.dimen.kg_func_text_color_mode_rect_left_scale,
        R.dimen.kg_func_text_color_mode_rect_top_scale,
        R.dimen.kg_func_text_color_mode_rect_width_scale,
        R.dimen.kg_func_text_color_mode_rect_height_scale
    )
    // Same one-pixel widening as the scale-hint area, applied to the function-bar text area.
    if (rect.right <= rect.left) {
        Log.d(TAG, "bar text reset right rect=" + rect + " bitmap.width=" + width)
        rect.right = Math.min(rect.left + 1, width)
    }
    if (rect.bottom <= rect.top) {
        Log.d(TAG, "bar text reset bottom rect=" + rect + " bitmap.height=" + height)
        rect.bottom = Math.min(rect.top + 1, height)
    }
    return areaColorMode(this, rect)
}

/**
 * Each resource float is a fraction of the bitmap size, and right and bottom are truncated only
 * after the start and size are added. For example, a 1080x2400 bitmap with 0.1, 0.05, 0.2 and 0.02
 * gives Rect(108, 120, 324, 168).
 */
private fun colorModeRect(
    context: Context,
    bitmap: Bitmap,
    leftScale: Int,
    topScale: Int,
    widthScale: Int,
    heightScale: Int
): Rect {
    val left = context.getResources().getFloat(leftScale)
    val top = context.getResources().getFloat(topScale)
    val width = context.getResources().getFloat(widthScale)
    val height = context.getResources().getFloat(heightScale)
    return Rect(
        (bitmap.width * left).toInt(), (bitmap.height * top).toInt(),
        ((bitmap.width * left) + (bitmap.width * width)).toInt(),
        ((bitmap.height * top) + (bitmap.height * height)).toInt()
    )
}

/**
 * Yields the mode of the sub-area only, or null if BitmapUtil cannot crop it.
 */
private fun areaColorMode(bitmap: Bitmap, rect: Rect): Int? {
    val cropped = BitmapUtil.cropBitmap(
        bitmap,
        rect.left, rect.right, rect.top, rect.bottom
    )
    if (cropped == null) {
        Log.w(TAG, "cropped is null")
        return null
    }
    return BitmapUtil.getColorMode(cropped)
}

fun ImageView.setColorMode(mode: Int) {
    // Mode 2 inverts the image colours, keeping alpha
    if (mode == 2) {
        // Each colour channel becomes 255 minus its value, so red 200 turns into 55. The last row
        // passes alpha through unchanged.
        val colorMatrix = ColorMatrix(
            floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        setColorFilter(ColorMatrixColorFilter(colorMatrix))
    } else {
        // Any mode other than 2 clears the filter, so an earlier inversion does not persist.
        setColorFilter(null)
    }
}
