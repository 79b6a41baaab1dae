/*
 * Binder implementation of the wallpaper connection callbacks that does nothing: each method
 * ignores its arguments. Because the class is open, subclasses can override only the callbacks
 * they need.
 */
package com.miui.aod.superwallpaper

import android.app.WallpaperColors
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import android.service.wallpaper.IWallpaperConnection
import android.service.wallpaper.IWallpaperEngine

open class MiWallpaperConnection() : IWallpaperConnection.Stub() {
    override fun attachEngine(engine: IWallpaperEngine, displayId: Int) {}

    /**
     * Returning null hands back no file descriptor for the named wallpaper.
     */
    override fun setWallpaper(name: String): ParcelFileDescriptor? {
        return null
    }

    override fun engineShown(engine: IWallpaperEngine) {}

    override fun onWallpaperColorsChanged(colors: WallpaperColors?, displayId: Int) {}

    override fun onLocalWallpaperColorsChanged(area: RectF?, colors: WallpaperColors?, displayId: Int) {}
}
