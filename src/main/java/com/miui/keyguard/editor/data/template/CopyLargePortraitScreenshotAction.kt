/*
 * Saves the large portrait screenshot to a generated current-template path with a 400 timeout. The
 * resulting path is published through the shared ObjectRef for the caller to read.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.ScreenshotSource

import kotlin.jvm.internal.Ref

/**
 * 复制大竖屏截图
 */
internal class CopyLargePortraitScreenshotAction(
    private val newLargePortraitScreenshotPath: Ref.ObjectRef<String?>,
    private val templateApiImpl: TemplateApiImpl,
    private val screenshotSource: ScreenshotSource
) : () -> Unit {
    override fun invoke() {
        newLargePortraitScreenshotPath.element = templateApiImpl.copyBitmap(
            screenshotSource.largePortraitScreenshot,
            templateApiImpl.filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT),
            timeout = 400L
        )
        // The screenshot is released from ScreenshotSource once it has been copied.
        screenshotSource.largePortraitScreenshot = null
    }

}
