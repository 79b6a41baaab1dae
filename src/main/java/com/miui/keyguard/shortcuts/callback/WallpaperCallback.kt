/*
 * Receives wallpaper manager callbacks and passes only wallpaper-change events (colors, type,
 * which) on to a Kotlin lambda.
 */
package com.miui.keyguard.shortcuts.callback

import android.app.WallpaperColors
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import java.lang.ref.WeakReference

class WallpaperCallback(
    changeCallback: (WallpaperColors, String, Int) -> Unit
) : IMiuiWallpaperManagerCallback.Stub() {

    // Held weakly; changes are dropped once the callback has been collected.
    private val weakChangeCallback = WeakReference(changeCallback)

    override fun onWallpaperChanged(wallpaperColors: WallpaperColors, type: String, which: Int) {
        // The caller must keep its own strong reference to the lambda; otherwise it can be
        // collected and later changes are silently skipped.
        weakChangeCallback.get()?.let { it(wallpaperColors, type, which) }
    }

    /**
     * Frame, first-frame and part-color notifications are accepted and discarded.
     */
    override fun onDrawFrameEnd() {}

    override fun onWallpaperFirstFrameRendered(which: Int) {}

    override fun onPartColorComputeComplete(
        primaryColorsMap: Map<*, *>?,
        secondaryColorsMap: Map<*, *>?,
        which: Int
    ) {
    }
}
