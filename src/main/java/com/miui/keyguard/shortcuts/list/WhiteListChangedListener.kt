/*
 * Forwards each whitelist change reported by MiuiShortcutManager into a producer scope, so a
 * callback-based flow can emit the new list.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import kotlinx.coroutines.channels.ProducerScope

class WhiteListChangedListener(
    private val producerScope: ProducerScope<List<String>>
) : MiuiShortcutManager.WhiteListChangedCallback {

    override fun onWhiteListChanged(whiteList: List<String>) {
        producerScope.trySend(whiteList)
    }
}
