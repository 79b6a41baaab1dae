package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity

/**
 * Serves as a predicate that matches a ShortcutEntity whose packageName equals the given one.
 */
private class PackageNameMatcher(
    private val packageName: String,


    ) : (ShortcutEntity) -> Boolean {
    override fun invoke(it: ShortcutEntity): Boolean {
        return it.packageName == packageName
    }

}
