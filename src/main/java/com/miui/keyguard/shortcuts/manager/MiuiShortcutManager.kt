/*
 * Singleton extending ShortcutManager that declares the callback contracts for shortcut data
 * changes, package update, add, remove and data-clear events, and whitelist changes, along with an
 * enum of occluded-move directions.
 */
package com.miui.keyguard.shortcuts.manager

import com.miui.keyguard.shortcuts.data.ShortcutEntity

object MiuiShortcutManager : ShortcutManager() {

    enum class OccludedMovedShortcut {
        NONE,
        LEFT,
        RIGHT;
    }

    interface ShortcutDataCallback {
        fun onShortcutDataChanged(entity: ShortcutEntity, occludedMovedShortcut: Boolean)
    }

    interface PackageChangedCallback {
        fun onPackageUpdate(packageName: String, entities: List<ShortcutEntity>)

        fun onPackageAdded(packageName: String, entities: List<ShortcutEntity>)

        fun onPackageRemoved(packageName: String)

        /**
         * This method has an empty default, so implementers may leave it out.
         */
        fun onPackageDataCleared(packageName: String) {}
    }

    interface WhiteListChangedCallback {
        fun onWhiteListChanged(whiteList: List<String>)
    }
}
