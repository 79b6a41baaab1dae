/*
 * Holds the inputs for applying a wallpaper: an optional cropped depth image or its path, the
 * source bitmap, two magic types and a home blur flag.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap

data class WallpaperApplyParam(
    private val croppedDepthPath: String? = null,
    private val croppedDepthWallpaper: Bitmap? = null,
    val sourceWallpaper: Bitmap? = null,
    private val magicType: Int,
    private val homeMagicType: Int,
    val homeEnableBlur: Boolean
) {

    companion object {
        fun defaultInstance() = WallpaperApplyParam(
            magicType = -1, homeMagicType = -1, homeEnableBlur = false
        )
    }
}
