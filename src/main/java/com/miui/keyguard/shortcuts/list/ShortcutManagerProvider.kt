/*
 * A function object that builds a fresh ShortcutManager on every invocation.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.manager.ShortcutManager

private object ShortcutManagerProvider : () -> ShortcutManager {
    override fun invoke() = ShortcutManager()
}
