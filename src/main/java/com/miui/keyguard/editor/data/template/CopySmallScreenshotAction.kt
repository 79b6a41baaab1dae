/*
 * Copies the screenshot source's small screenshot into the current template's small screenshot
 * file and stores the resulting path in the shared reference. It then clears the source's field.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType

import kotlin.jvm.internal.Ref

internal class CopySmallScreenshotAction(
    private val newSmallScreenshotPath: Ref.ObjectRef<String?>,
    private val templateApi: TemplateApiImpl,
    private val screenshotSource: ScreenshotSource
) : () -> Unit {
    override fun invoke() {
        newSmallScreenshotPath.element = templateApi.copyBitmap(
            screenshotSource.smallScreenshot,
            templateApi.filePathGenerator.generateCurrentTemplateFilePath(
                TemplateFileType.SMALL_SCREENSHOT
            ),
            false,
            400L
        )
        // Cleared only after copyBitmap returns, so the bitmap is still held while it is written;
        // later reads of the field see null.
        screenshotSource.smallScreenshot = null
    }
}
