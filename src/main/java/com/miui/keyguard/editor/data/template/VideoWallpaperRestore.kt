/*
 * Restores a lock or home video wallpaper from the files VideoWallpaperBackup wrote and applies it
 * again through WallpaperController. restore needs the video backup plus a preview image. It
 * decodes the preview, applies the video with loop and AOD settings taken from the WallpaperInfo
 * given to the constructor, and then deletes the backup files. The video backup is deleted on
 * every return path of restore, so each backup is used by at most one attempt.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil

class VideoWallpaperRestore(
    context: Context,
    wallpaperInfo: WallpaperInfo,
    filePathGenerator: TemplateFilePathGenerator
) : BaseWallpaperRestore(
    context,
    wallpaperInfo,
    filePathGenerator
) {
    /**
     * Returns true only after applyVideoWallpaper is called, and the preview prefers the backup
     * image over the current template wallpaper. For example, with the video backup present, no
     * preview backup and a current wallpaper file, the preview is decoded from the current
     * wallpaper and the restore goes ahead. With the video backup missing, it returns false even
     * when both images exist.
     */
    fun restore(isLock: Boolean): Boolean {
        val instance = WallpaperController.getInstance(context)
        val videoWallpaperBackupPath = if (isLock) {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_VIDEO
            )
        } else {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME_VIDEO
            )
        }
        val wallpaperBackupPath = if (isLock) {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER
            )
        } else {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME
            )
        }
        val wallpaperPath = if (isLock) {
            filePathGenerator.generateCurrentTemplateFilePath(
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER
            )
        } else {
            filePathGenerator.generateCurrentTemplateFilePath(
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
            )
        }
        val wallpaperPathExists = FileUtil.isFileExist(wallpaperPath)
        val wallpaperBackupExists = FileUtil.isFileExist(wallpaperBackupPath)
        val videoWallpaperBackupExists = FileUtil.isFileExist(videoWallpaperBackupPath)
        if (videoWallpaperBackupExists && (wallpaperBackupExists || wallpaperPathExists)) {
            val previewBitmap = if (wallpaperBackupExists) {
                BitmapUtil.fromFile(wallpaperBackupPath)
            } else {
                BitmapUtil.fromFile(wallpaperPath)
            }
            // A preview file that exists but cannot be decoded aborts the restore: the video
            // backup is removed, while the preview backup file is left on disk.
            if (previewBitmap == null) {
                Log.w(
                    TAG,
                    "VideoWallpaperRestore::restore: previewBitmap = null,isLock = $isLock"
                )
                FileUtil.delete(videoWallpaperBackupPath)
                return false
            }
            val magicType = wallpaperInfo.magicType
            Log.w(
                TAG,
                "VideoWallpaperRestore::restore:videoWallpaperPath = $videoWallpaperBackupPath," +
                        "previewBitmap = $previewBitmap,magicType = $magicType,isLock = $isLock"
            )
            val extraInfo = wallpaperInfo.extraInfo
            // When FashionGalleryHelper reports looping for this screen and loop type, 1 is passed
            // in place of the info's enableDoodle value.
            val isLoop = FashionGalleryHelper.isLoop(context, isLock, extraInfo?.loopType)
            instance.applyVideoWallpaper(
                videoWallpaperBackupPath,
                previewBitmap,
                wallpaperInfo.magicType,
                false,
                isLock,
                false,
                false,
                false,
                if (isLoop) 1 else wallpaperInfo.enableDoodle,
                wallpaperInfo.isSupportFullScreenAod
            )
            // Only the backups are deleted; the current template wallpaper that may have served as
            // the preview stays in place.
            FileUtil.delete(videoWallpaperBackupPath)
            FileUtil.delete(wallpaperBackupPath)
            Log.i(
                TAG,
                "VideoWallpaperRestore::restore: restore video wallpaper end,isLock = $isLock"
            )
            return true
        }
        Log.i(
            TAG,
            "VideoWallpaperRestore::restore: " +
                    "wallpaper exist $wallpaperPathExists,wallpaper backup exist $wallpaperBackupExists,video wallpaper backup exist $videoWallpaperBackupExists,isLock is $isLock,wallpaperPath is $wallpaperBackupPath,videoWallpaperPath is $videoWallpaperBackupPath"
        )
        FileUtil.delete(videoWallpaperBackupPath)
        return false
    }

    companion object {
        private const val TAG = "Keyguard-Editor-BackupManager"
    }
}
