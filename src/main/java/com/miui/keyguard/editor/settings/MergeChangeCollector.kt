/*
 * Handles each debounced change event after OnMergeChangeCounter has counted it. Any event other
 * than the settings-config one marks the current template for capture. The view's apply and delete
 * flags then decide whether refreshMyTemplate reloads the list, and with which position.
 */
package com.miui.keyguard.editor.settings

import android.util.Log

import com.miui.keyguard.editor.settings.data.CurrentTemplateDataSource

import kotlinx.coroutines.flow.FlowCollector

internal class MergeChangeCollector(
    private val view: SettingsTemplateView
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Log.i(
            "SettingsTemplateView",
            "onMergeWallPaperAndSettingsConfigChange: dataSourceChanged=$value, " +
                    "wallpaperChangedCount=${view.wallpaperChangedCount}, " +
                    "configChangedCount=${view.configChangedCount}, " +
                    "applyingMaml=${CurrentTemplateDataSource.applyingMaml}, " +
                    "isFromMatchInternal=${view.isFromMatchInternalApply}, " +
                    "isApplyCurrentTemplate=${view.isApplyCurrentTemplate}, " +
                    "isApplyingTemplateInternal=${view.isApplyingTemplateInternal}"
        )
        // Any value but the config event takes this branch, history changes included, and asks for
        // a new capture.
        if (value != "settings_template_info_changed") {
            view.shouldCaptureCurrentTemplate = true
            Log.d("SettingsTemplateView", "capture for wallpaper changed")
            if (view.selectedPosition <= 0) {
                view.refreshButtonWhenApply()
            }
        }

        // While both internal-apply flags are set, no refresh runs for this event, though a
        // capture may already be flagged.
        if (view.isApplyingTemplateInternal && view.isFromMatchInternalApply) {
            return
        }

        if (value == "settings_template_info_changed") {
            // An internal apply keeps the selected page by passing its position.
            if (view.isFromMatchInternalApply) {
                view.refreshMyTemplate(view.selectedPosition)
            } else {
                view.refreshMyTemplate()
            }
        } else if (value == "history_templates_changed") {
            if (!view.isFromMatchInternalDelete) {
                view.refreshMyTemplate()
            }
        } else {
            // Other events refresh unless they come from an internal apply of a template other
            // than the current one.
            if (!view.isFromMatchInternalApply || view.isApplyCurrentTemplate) {
                view.refreshMyTemplate()
            }
        }
    }
}
