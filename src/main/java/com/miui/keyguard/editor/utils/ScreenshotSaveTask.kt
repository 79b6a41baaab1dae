package com.miui.keyguard.editor.utils

import android.content.Context
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.template.TemplateApi
import kotlinx.coroutines.CoroutineScope

class ScreenshotSaveTask(
    private val context: Context,
    private val screenshotSource: ScreenshotSource
) {

    /**
     * Saves through TemplateApi; the context and source are the ones captured.
     */
    suspend fun CoroutineScope.invoke() {
        TemplateApi.getInstance(context).saveCurrentTemplateScreenshot(screenshotSource)
    }
}
