/*
 * Wraps a shortcut entity with a mutable flag that the adapter shows as the row's selected state.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity

class ShortcutItem(
    val shortcutEntity: ShortcutEntity,
    var isSelected: Boolean = false
)
