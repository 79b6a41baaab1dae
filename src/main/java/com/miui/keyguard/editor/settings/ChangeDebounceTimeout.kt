/*
 * Returns the debounce window for each merged change event, read from the view's counters and
 * apply flags.
 */
package com.miui.keyguard.editor.settings

import com.miui.keyguard.editor.settings.data.CurrentTemplateDataSource

internal class ChangeDebounceTimeout(
    private val view: SettingsTemplateView
) : (String) -> Long {
    // Debounce去抖sample取样throttleFirst节流
    override fun invoke(value: String): Long {
        val isFromConfigChanged = value == "settings_template_info_changed"
        // 1..<2 holds only 1, so this is true for exactly one counted wallpaper change.
        val isFromWallpaperChanged = view.wallpaperChangedCount in 1..< 2
        val configChanged = view.configChangedCount > 0
        val isNotFromApply = !view.isApplyCurrentTemplate && !CurrentTemplateDataSource.applyingMaml

        if (isFromWallpaperChanged && (isFromConfigChanged || isNotFromApply)) {
            return 1500L// 应用模板且更新数据源时
        }
        // With no counted change at all the event waits 100 ms; every other case uses 0 ms.
        if (!isFromWallpaperChanged && !configChanged) {
            return 100L
        }
        return 0L
    }
}
