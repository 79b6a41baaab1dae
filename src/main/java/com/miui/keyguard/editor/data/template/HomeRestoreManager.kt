/*
 * Restores a home wallpaper from backup files by trying a video restore first and then an image
 * restore, stopping at the first that reports success; false means neither applied.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.WallpaperInfo

class HomeRestoreManager(
    context: Context,
    wallpaperInfo: WallpaperInfo,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperRestore(context, wallpaperInfo, filePathGenerator) {

    fun restore(isLockScreen: Boolean): Boolean {
        Log.w("Keyguard-Editor-BackupManager", "HomeRestoreManager::restore: ")

        // Video is tried first, so when both backups exist the video one wins and the image
        // restore never runs, leaving its file in place.
        val videoWallpaperRestore =
            VideoWallpaperRestore(context, wallpaperInfo, filePathGenerator)
        if (videoWallpaperRestore.restore(isLockScreen)) {
            return true
        }

        val imageWallpaperRestore =
            ImageWallpaperRestore(context, wallpaperInfo, filePathGenerator)
        if (imageWallpaperRestore.restore(isLockScreen)) {
            return true
        }
        return false
    }
}
