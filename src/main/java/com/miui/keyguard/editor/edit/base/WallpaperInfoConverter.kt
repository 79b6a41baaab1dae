/*
 * Maps a possibly null WallpaperInfo to a WallpaperTypeInfo through the view's wallpaper editor,
 * then fills in its position from the wallpaper layer.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo

internal class WallpaperInfoConverter(private val view: EffectsTemplateView) :
    Function1<WallpaperInfo?, WallpaperTypeInfo?> {
    override fun invoke(wallpaperInfo: WallpaperInfo?): WallpaperTypeInfo? {
        val wallpaperTypeInfo =
            view.wallpaperEditor.convertToWallpaperTypeInfo(wallpaperInfo)
        // A null conversion result skips this step, and a missing wallpaper layer leaves
        // positionInfo null.
        wallpaperTypeInfo?.positionInfo = view.wallpaperLayer?.getPosition(wallpaperInfo?.currentWallpaper)
        return wallpaperTypeInfo
    }
}
