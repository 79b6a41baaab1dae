/*
 * Declares a suspending shortcut lookup with an optional package name.
 */
package com.miui.keyguard.shortcuts.manager

interface ShortcutOverlayRepository {
    suspend fun getShortcuts(packageName: String? = null): Any
}
