/*
 * Runs when the delete-template animation ends: it removes the delete layer, clears the
 * internal-delete flag and turns touch back on, and any exception is only logged.
 */
package com.miui.keyguard.editor.settings

import android.util.Log

internal class DeleteTemplateAnimEnd(
    private val view: SettingsTemplateView
) : () -> Unit {
    override fun invoke() {
        try {
            view.settingView.removeView(view.templateDeleteLayer)
            view.isFromMatchInternalDelete = false
            view.springTouchForSettingsManager.setEnableTouch(true)
        } catch (e: Exception) {
            Log.e("SettingsTemplateView", "onPageDeleted failed: $e")
        }
    }
}
