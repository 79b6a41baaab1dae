/*
 * For depth-video lock wallpapers, saves the stored video wallpaper bitmap to a generated
 * depth-video path and sets permissions on its directory and file. Other magic types and a null
 * videoWallpaperBitmap both return without writing anything.
 */
package com.miui.keyguard.editor.data.template

import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.utils.FileUtil

/**
 * 保存DepthVideo壁纸
 */
internal class SaveDepthVideoWallpaperAction(
    private val lockWallpaperInfo: WallpaperInfo,
    private val templateApiImpl: TemplateApiImpl,
): () -> Unit {

    override fun invoke() {
        if (!MagicType.isDepthVideo(lockWallpaperInfo.magicType)) {
            return
        }
        val videoWallpaperBitmap = lockWallpaperInfo.videoWallpaperBitmap
        if (videoWallpaperBitmap != null) {
            val videoScreenshotPath =
                templateApiImpl.filePathGenerator.generateDepthVideoWallpaperFilePath(
                    TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
                )
            val videoWallpaperBitmapPath = templateApiImpl.copyBitmap(
                videoWallpaperBitmap,
                videoScreenshotPath,
                timeout = 400L,
                recycleAfterSave = true
            )
            // 493 = 0755, 420 = 0644
            FileUtil.chmod(TemplateFilePathGenerator.depthVideoWallpaperDirPath, 493)
            FileUtil.chmod(videoScreenshotPath, 420)
            // A failed save is only logged, and invoke returns normally either way.
            if (videoWallpaperBitmapPath == null) {
                Log.e(
                    "Keyguard-Editor-TemplateApiImpl",
                    "applyEditPageTemplate: save videoWallpaperBitmap failed"
                )
            }
        }
    }

}
