/*
 * Receives the possibly null matrix when the wallpaper changes.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.graphics.Matrix

interface WallpaperChangedListener {
    fun onChanged(matrix: Matrix?)
}
