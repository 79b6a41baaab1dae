/*
 * Editor activity subclass that supplies its own light or night theme and calls finishEditorTask
 * as soon as the base onCreate returns.
 */
package com.miui.keyguard.editor

import android.os.Bundle
import android.util.Log

class EditorActivityForSettings : EditorActivity() {
    override fun getTheme(isNight: Boolean): Int {
        Log.d("EditorActivityForSettings", "getTheme: isNight=$isNight")
        return if (isNight) R.style.KgEditorActivityForSettingsThemeNight else R.style.KgEditorActivityForSettingsThemeLight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishEditorTask()
    }
}
