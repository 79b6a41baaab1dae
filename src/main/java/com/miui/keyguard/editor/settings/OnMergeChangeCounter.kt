/*
 * Counts wallpaper and settings-config events as they arrive, before debounce; other values leave
 * both counters alone.
 */
package com.miui.keyguard.editor.settings

internal class OnMergeChangeCounter(
    private val view: SettingsTemplateView
) : suspend (String) -> Unit {
    override suspend fun invoke(value: String) {
        if (value == "wallpaperChanged") {
            view.wallpaperChangedCount++
        } else if (value == "settings_template_info_changed") {
            view.configChangedCount++
        }
    }
}
