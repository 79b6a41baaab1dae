/*
 * A function object that, when invoked, unregisters the given whitelist listener from the
 * activity's shortcut manager.
 */
package com.miui.keyguard.shortcuts.list

class WhiteListCallbackRemover(
    private val activity: LockScreenShortcutsSettingsActivity,
    private val whiteListChangedCallback: WhiteListChangedListener
) : () -> Unit {

    override fun invoke() {
        activity.shortcutManager.removeWhiteListChangedCallback(whiteListChangedCallback)
    }
}
