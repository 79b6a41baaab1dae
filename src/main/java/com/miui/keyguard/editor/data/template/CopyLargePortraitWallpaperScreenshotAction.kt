/*
 * Copies the large portrait wallpaper screenshot to the current template's path for its file type.
 * The returned path is passed back through the ObjectRef the caller supplied.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.ScreenshotSource

import kotlin.jvm.internal.Ref

/**
 * 复制大竖屏幕的壁纸作为截图
 */
internal class CopyLargePortraitWallpaperScreenshotAction(
    private val newLargePortraitWallpaperScreenshotPath: Ref.ObjectRef<String?>,
    private val templateApiImpl: TemplateApiImpl,
    private val screenshotSource: ScreenshotSource
) : () -> Unit {
    override fun invoke() {
        newLargePortraitWallpaperScreenshotPath.element = templateApiImpl.copyBitmap(
            screenshotSource.largePortWallpaperScreenshot,
            templateApiImpl.filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT),
            timeout = 400L
        )
        // Cleared after copying, so later code sees no pending portrait wallpaper screenshot in
        // ScreenshotSource.
        screenshotSource.largePortWallpaperScreenshot = null
    }

}
