/*
 * Writes the lock wallpaper into the current template's lock wallpaper file and stores the
 * resulting path in the shared newLockWallpaperPath reference. A direct file copy of the
 * configured lock source is tried first. This happens only when that source is an image whose
 * decoded size equals the given bitmap's width and height. If that leaves the path null, the
 * bitmap is encoded instead. For a depth-video lock wallpaper, the cropped bitmap produced by the
 * shared crop task is used after waiting for it. Unlike the home action, this does not depend on a
 * follow flag.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.segment.waitingFinish

import kotlinx.coroutines.Deferred

import kotlin.jvm.internal.Ref

internal class ApplyLockWallpaperAction(
    private val config: CommonConfig,
    private val newLockWallpaperPath: Ref.ObjectRef<String?>,
    private val lockWallpaper: Bitmap,
    private val templateApi: TemplateApiImpl,
    private val lockWallpaperInfo: WallpaperInfo,
    private val cropLockTask: Ref.ObjectRef<Deferred<*>?>,
    private val cropLockWallpaper: Ref.ObjectRef<Bitmap?>
) : () -> Unit {
    override fun invoke() {
        val bitmapSize = BitmapUtil.getBitmapSize(config.lockscreenInfo.wallpaperInfo?.source)
        newLockWallpaperPath.element =
            if ("image" == config.lockscreenInfo.wallpaperInfo?.resourceType && bitmapSize.x == lockWallpaper.width && bitmapSize.y == lockWallpaper.height) {
                Log.d("Keyguard-Editor-TemplateApiImpl", "applyTemplate: copy lock wallpaper from path")
                templateApi.copyFile(
                    config.lockscreenInfo.wallpaperInfo?.source,
                    templateApi.filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFileType.WALLPAPER
                    ),
                    TemplateFilePathGenerator.isPresetPath(config.lockscreenInfo.wallpaperInfo?.source),
                    1000L,
                    true
                )
            } else {
                null
            }
        // This covers both a skipped file copy and a null result from copyFile.
        if (newLockWallpaperPath.element == null) {
            newLockWallpaperPath.element = templateApi.copyBitmap(
                lockWallpaper.run {
                    if (!MagicType.isDepthVideo(lockWallpaperInfo.magicType)) {
                        this
                    } else {
                        // The wait must precede reading cropLockWallpaper so the cropped bitmap is
                        // complete; a null task means no wait.
                        cropLockTask.element?.waitingFinish()
                        cropLockWallpaper.element
                    }
                },
                templateApi.filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER),
                true
            )
        }
    }
}
