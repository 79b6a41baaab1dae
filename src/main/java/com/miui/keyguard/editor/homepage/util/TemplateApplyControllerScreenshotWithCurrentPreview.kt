package com.miui.keyguard.editor.homepage.util

import android.view.View
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper

/**
 * Takes the screenshots of the preview template (the current one, plus the other screen sizes on
 * folds and pads) and hands them to the callback.
 */
internal suspend fun TemplateApplyController.screenshotWithCurrentPreview(
    currentPreviewView: View,
    currentPreviewTemplate: PresetTemplateConfig,
    callback: ScreenshotCallback,
) {
    // Throws if screenshotContainer is null.
    DeviceScreenshotHelper.takeMultiScreenshotsForPreview(
        currentPreviewView.context,
        screenshotContainer!!,
        currentPreviewTemplate,
        currentPreviewView
    ) { screenshots ->
        callback.onScreenshotComplete(screenshots)
    }
}
