/*
 * Base for wallpaper backups; subclasses implement backup, called with isLock true for the lock
 * screen.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context

abstract class BaseWallpaperBackup(
    val context: Context,
    val filePathGenerator: TemplateFilePathGenerator,
) {
    abstract fun backup(isLock: Boolean)
}
