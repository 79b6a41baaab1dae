/*
 * Flags the template's lockscreen info to also apply to the desktop, then starts the
 * preset-or-history apply flow.
 */
package com.miui.keyguard.editor.homepage.util

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

internal suspend fun TemplateApplyController.showAllAskDialog(
    templateConfig: CommonConfig?,
    isPreset: Boolean,
    templateBean: TemplateItemBean?,
    isGalleryOpened: Boolean,
    screenshotSource: ScreenshotSource,
) {
    // If templateConfig or its lockscreenInfo is null, nothing is flagged and the apply below
    // still runs.
    templateConfig?.lockscreenInfo?.applyToDeskTop = true
    // templateConfig itself is not passed here.
    applyPresetOrHistoryTemplate(isPreset, templateBean, true, isGalleryOpened, false, screenshotSource)
}
