/*
 * Tells which process the code runs in by exact comparison of Application.getProcessName with
 * fixed names.
 */
package com.miui.keyguard.editor.utils

import android.app.Application
import android.text.TextUtils

object Process {
    val isKeyguardeditorProcess: Boolean
        get() = TextUtils.equals("com.miui.aod:keyguardeditor", Application.getProcessName())

    val isThemeManagerProcess: Boolean
        get() = TextUtils.equals("com.android.thememanager", Application.getProcessName())

    /**
     * The match is exact, so the com.miui.aod:keyguardeditor process is not counted as this one.
     */
    val isAodProcess: Boolean
        get() = TextUtils.equals("com.miui.aod", Application.getProcessName())
}
