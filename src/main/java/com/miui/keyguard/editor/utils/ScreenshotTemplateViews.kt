/*
 * Pairs the small, large portrait and large landscape template views each with its own
 * HideScreenshotCallback, plus a total defaulting to one.
 */
package com.miui.keyguard.editor.utils

import com.miui.keyguard.editor.edit.base.BaseTemplateView

data class ScreenshotTemplateViews(
    var small: BaseTemplateView? = null,
    var largePortrait: BaseTemplateView? = null,
    var largeLandscape: BaseTemplateView? = null,
    var smallCallback: HideScreenshotCallback? = null,
    var largePortCallback: HideScreenshotCallback? = null,
    var largeLandCallback: HideScreenshotCallback? = null,
    var total: Int = 1
)
