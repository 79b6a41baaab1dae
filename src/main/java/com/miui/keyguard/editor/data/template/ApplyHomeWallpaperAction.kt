/*
 * Writes the home wallpaper into the current template's home wallpaper file and stores the
 * resulting path in the shared newHomeWallpaperPath reference. It first tries a direct file copy
 * of the configured home source. It only does so when that source is an image whose decoded size
 * matches the given bitmap. Only if that leaves the path null does it encode a bitmap instead. If
 * isFollowWallpaper is set and the lock wallpaper is a depth video, it waits on the shared crop
 * task and encodes the cropped bitmap that the task fills.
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

internal class ApplyHomeWallpaperAction(
    private val config: CommonConfig,
    private val newHomeWallpaperPath: Ref.ObjectRef<String?>,
    private val homeWallpaper: Bitmap,
    private val templateApi: TemplateApiImpl,
    private val isFollowWallpaper: Boolean,
    private val lockWallpaperInfo: WallpaperInfo,
    private val cropHomeTask: Ref.ObjectRef<Deferred<*>?>,
    private val cropHomeWallpaper: Ref.ObjectRef<Bitmap?>
) : () -> Unit {
    override fun invoke() {
        val bitmapSize = BitmapUtil.getBitmapSize(config.homeInfo.wallpaperInfo?.source)
        newHomeWallpaperPath.element =
            if ("image" == config.homeInfo.wallpaperInfo?.resourceType && bitmapSize.x == homeWallpaper.width && bitmapSize.y == homeWallpaper.height) {
                Log.d("Keyguard-Editor-TemplateApiImpl", "applyTemplate: copy home wallpaper from path")
                templateApi.copyFile(
                    config.homeInfo.wallpaperInfo?.source,
                    templateApi.filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFileType.WALLPAPER_HOME
                    ),
                    TemplateFilePathGenerator.isPresetPath(config.homeInfo.wallpaperInfo?.source),
                    1000L,
                    true
                )
            } else {
                null
            }
        // A null path from either the size mismatch or from copyFile itself sends control to
        // bitmap encoding.
        if (newHomeWallpaperPath.element == null) {
            newHomeWallpaperPath.element = templateApi.copyBitmap(
                homeWallpaper.run {
                    if (!isFollowWallpaper || !MagicType.isDepthVideo(lockWallpaperInfo.magicType)) {
                        this
                    } else {
                        // Waiting first means cropHomeWallpaper is read only after the crop
                        // finishes; with no task set, whatever the reference already holds is
                        // passed on.
                        cropHomeTask.element?.waitingFinish()
                        cropHomeWallpaper.element
                    }
                },
                templateApi.filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME),
                true
            )
        }
    }
}
