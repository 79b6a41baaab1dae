package com.miui.keyguard.shortcuts.list

import kotlinx.coroutines.flow.FlowCollector

private class AllShortcutsCollector(private val activity: LockScreenShortcutsSettingsActivity) :
    FlowCollector<Pair<*, *>> {
    /**
     * The pair is passed on untyped; the activity reads its parts.
     */
    override suspend fun emit(pair: Pair<*, *>) {
        activity.updateAllShortcuts(pair)
    }

}
