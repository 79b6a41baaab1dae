/*
 * Builds the wallpaper through ViewUtils and, in its callback, puts the resulting bitmap into the
 * activity's preview on the main dispatcher.
 */
package com.miui.keyguard.shortcuts.list

import androidx.lifecycle.lifecycleScope
import com.miui.keyguard.shortcuts.utils.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import miuix.animation.Folme

internal class WallpaperUpdateTask(private val activity: LockScreenShortcutsSettingsActivity) {
    suspend fun update() {
        ViewUtils.createAndUpdateWallpaper(
            activity.applicationContext,
            activity.wallpaperManager
        ) { bitmap ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.binding.wallpaperPreview.setImageBitmap(bitmap)
                // Putting the preview into its hidden state before calling show lets each new
                // bitmap appear through a show transition from hidden.
                Folme.useAt(activity.binding.wallpaperPreview)
                    .visible()
                    .setHide()
                Folme.useAt(activity.binding.wallpaperPreview)
                    .visible()
                    .show()
            }
            // The job field is cleared right after the main-thread work is launched, without
            // waiting for that coroutine to finish.
            activity.createAndUpdateWallpaperJob = null
        }
    }

}
