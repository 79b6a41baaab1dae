/*
 * Adapts the wallpaper manager's binder callback to a small local listener interface. Only
 * wallpaper-change notifications are forwarded; the frame, first-frame and part-color callbacks
 * are accepted and ignored.
 */
package com.miui.keyguard.shortcuts.callback

import android.app.WallpaperColors

import com.miui.miwallpaper.IMiuiWallpaperManagerCallback

class MiuiWallpaperCallbackWrapper : IMiuiWallpaperManagerCallback.Stub() {
    interface WallpaperCallback {
        fun onWallpaperChanged(colors: WallpaperColors, type: String, which: Int)
    }

    /**
     * While null, wallpaper changes are received and dropped.
     */
    private var changeCallback: WallpaperCallback? = null

    override fun onDrawFrameEnd() {}

    override fun onWallpaperChanged(
        wallpaperColors: WallpaperColors,
        type: String,
        which: Int
    ) {
        // Passes colors, type and which through unchanged.
        changeCallback?.onWallpaperChanged(wallpaperColors, type, which)
    }

    override fun onWallpaperFirstFrameRendered(which: Int) {}

    override fun onPartColorComputeComplete(colorMap: Map<*, *>?, rectMap: Map<*, *>?, which: Int) {}

    /**
     * Holds a single listener, so a new one replaces the previous one; passing null stops
     * forwarding.
     */
    fun setCallback(callback: WallpaperCallback?) {
        changeCallback = callback
    }
}
