/*
 * Checks that a template's screenshots are present before the controller applies it. Preset
 * templates are checked against the activity, and history templates by their three screenshot
 * URIs.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log

import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.util.DataUtil

/**
 * 检查预置/历史模板的截图后完成最终应用，截图缺失时返回 false。
 */
internal class CompleteApplySuccessCheck(
    private val isPreset: Boolean,
    private val controller: TemplateApplyController,
    private val screenshotSource: ScreenshotSource,
    private val configUri: String,
    private val entityId: Long,
    private val shouldApplyToAll: Boolean,
    private val screenStatus: Int,
    private val hideFlag: Int,
) {
    suspend fun check(): Boolean {
        // A true result from either DataUtil check counts as a missing screenshot. The code then
        // logs a warning and returns false without applying.
        if (isPreset && DataUtil.checkPresetScreenshot(controller.activity, screenshotSource)) {
            Log.w(controller.TAG, "completeApplyTemplate failed: preset template screenshotBitmaps = null")
            return false
        } else if (!isPreset && DataUtil.checkHistoryScreenshotUri(
                screenshotSource.historySmallScreenshotUri,
                screenshotSource.historyLargePortraitScreenshotUri,
                screenshotSource.historyLargeLandscapeScreenshotUri,
            )
        ) {
            Log.w(controller.TAG, "completeApplyTemplate failed: history template screenshotUri missed.")
            return false
        }
        // Both checks passed, so the result is whatever finalApplyTemplate returns for the stored
        // arguments.
        return controller.finalApplyTemplate(
            configUri,
            isPreset,
            screenshotSource,
            entityId,
            shouldApplyToAll,
            screenStatus,
            hideFlag,
        )
    }
}
