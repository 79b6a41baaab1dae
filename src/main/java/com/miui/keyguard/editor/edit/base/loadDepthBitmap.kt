/*
 * Asks GLRenderHelper for a depth bitmap of the wallpaper layer's original bitmap, passing null
 * when there is no layer.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import com.miui.keyguard.editor.edit.wallpaper.GLRenderHelper

internal suspend fun loadDepthBitmap(view: EffectsTemplateView): Bitmap? {
    return GLRenderHelper.getDepthBitmap(view.wallpaperLayer?.originBitmap)
}
