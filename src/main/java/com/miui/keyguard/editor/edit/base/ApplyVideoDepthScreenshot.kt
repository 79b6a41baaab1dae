/*
 * Delegates to the template view to take its video depth screenshot.
 */
package com.miui.keyguard.editor.edit.base

fun applyVideoDepthScreenshot(templateView: BaseTemplateView) {
    templateView.takeVideoDepthScreenshot()
}
