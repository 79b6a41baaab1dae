/*
 * Gives the home template view a wallpaper listener whose matrix callback does nothing.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Matrix
import com.miui.keyguard.editor.edit.wallpaper.WallpaperChangedListener

class HomeTemplateViewWallpaperChangedListener : WallpaperChangedListener {

    // 不处理壁纸矩阵变化
    override fun onChanged(matrix: Matrix?) {
    }
}
