package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import kotlinx.coroutines.channels.ProducerScope

class WhiteListChangedListener(
    private val producerScope: ProducerScope<MutableList<String>>
) : MiuiShortcutManager.WhiteListChangedCallback {

    override fun onWhiteListChanged(whiteList: MutableList<String>) {
        // trySend never suspends the caller; a full or closed channel drops this list.
        producerScope.trySend(whiteList)
    }
}
