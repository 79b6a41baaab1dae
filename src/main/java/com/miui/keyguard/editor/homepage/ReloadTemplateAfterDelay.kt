/*
 * Suspends for one second, then calls reloadTemplate(true) on the template view.
 */
package com.miui.keyguard.editor.homepage

import com.miui.keyguard.editor.edit.base.BaseTemplateView
import kotlinx.coroutines.delay

suspend fun BaseTemplateView.reloadTemplateAfterDelay() {
    delay(1000)
    reloadTemplate(true)
}
