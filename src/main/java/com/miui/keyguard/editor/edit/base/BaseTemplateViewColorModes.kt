/*
 * Resolves the actual bitmap via getActualBitmap, then derives its possibly-null ColorModes.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap

fun BaseTemplateView.checkColorModesData(
    originBitmap: Bitmap,
    cropped: Boolean,
): ColorModes? {
    val bitmap = getActualBitmap(originBitmap)
    return colorModes(bitmap, cropped)
}
