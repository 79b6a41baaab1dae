/*
 * Copies the large landscape screenshot held by ScreenshotSource to a path generated for the
 * current template. The saved path is handed back through the shared ObjectRef, which the caller
 * reads after invoking.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.ScreenshotSource

import kotlin.jvm.internal.Ref

/**
 * 复制大横屏截图
 */
internal class CopyLargeLandscapeScreenshotAction(
    private val newLargeLandscapeScreenshotPath: Ref.ObjectRef<String?>,
    private val templateApiImpl: TemplateApiImpl,
    private val screenshotSource: ScreenshotSource
) : () -> Unit {
    override fun invoke() {
        newLargeLandscapeScreenshotPath.element = templateApiImpl.copyBitmap(
            screenshotSource.largeLandscapeScreenshot,
            templateApiImpl.filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT),
            timeout = 400L
        )
        // The source field is cleared after the copy so the ScreenshotSource stops holding this
        // bitmap.
        screenshotSource.largeLandscapeScreenshot = null
    }

}
