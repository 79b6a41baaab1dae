/*
 * Copies the screenshot source's small wallpaper screenshot into the current template's small
 * wallpaper screenshot file and puts the returned path in the shared reference. It then drops the
 * source's reference to that bitmap.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType

import kotlin.jvm.internal.Ref

internal class CopySmallWallpaperScreenshotAction(
    private val newSmallWallpaperScreenshotPath: Ref.ObjectRef<String?>,
    private val templateApi: TemplateApiImpl,
    private val screenshotSource: ScreenshotSource
) : () -> Unit {
    override fun invoke() {
        newSmallWallpaperScreenshotPath.element = templateApi.copyBitmap(
            screenshotSource.smallWallpaperScreenshot,
            templateApi.filePathGenerator.generateCurrentTemplateFilePath(
                TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
            ),
            false,
            400L
        )
        // Runs after the copy, so the field is null afterwards.
        screenshotSource.smallWallpaperScreenshot = null
    }
}
