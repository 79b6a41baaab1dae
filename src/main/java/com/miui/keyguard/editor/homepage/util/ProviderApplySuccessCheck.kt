/*
 * Passes the call to the controller's finalReApplyCurrentWallpaper with the given context and
 * returns its result unchanged.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context

/**
 * 重新应用当前壁纸，返回是否成功。
 */
internal class ProviderApplySuccessCheck(
    private val controller: TemplateApplyController,
    private val context: Context,
) {
    suspend fun check(): Boolean {
        return controller.finalReApplyCurrentWallpaper(context)
    }
}
