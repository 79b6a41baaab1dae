/*
 * Besides the two observable slots, implementations offer three refresh triggers that take no
 * arguments and return nothing.
 */
package com.miui.keyguard.shortcuts.manager

import com.miui.keyguard.shortcuts.data.ShortcutEntity
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes left and right shortcuts as StateFlows.
 */
interface ShortcutRepository {
    val leftShortcut: StateFlow<ShortcutEntity>
    val rightShortcut: StateFlow<ShortcutEntity>

    fun updateAvailable()
    fun updateName()
    fun updateDrawable()
}
