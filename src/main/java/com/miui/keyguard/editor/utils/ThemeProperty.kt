/*
 * Holds a process-wide download-support flag that stays null until assigned.
 */
package com.miui.keyguard.editor.utils

object ThemeProperty {
    var isSupportDownload: Boolean? = null
}
