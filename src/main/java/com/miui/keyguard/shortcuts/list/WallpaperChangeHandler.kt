/*
 * Loads the current wallpaper via ViewUtils, then on the main thread shows the bitmap in the
 * activity's preview and retints the preview icons.
 */
package com.miui.keyguard.shortcuts.list

import androidx.lifecycle.lifecycleScope
import com.miui.keyguard.shortcuts.utils.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WallpaperChangeHandler(private val activity: LockScreenShortcutsSettingsActivity) {

    fun run() {
        ViewUtils.createAndUpdateWallpaper(
            activity.applicationContext,
            activity.wallpaperManager
        ) { bitmap ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.binding.wallpaperPreview.setImageBitmap(bitmap)
                activity.addTintForPreviewIcon()
            }
            // This runs right away inside the callback, before the launched coroutine body, so the
            // job reference is cleared before the preview update.
            activity.createAndUpdateWallpaperJob = null
        }
    }
}
