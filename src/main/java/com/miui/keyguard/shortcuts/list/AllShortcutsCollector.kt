/*
 * Forwards each emitted pair to the activity's updateAllShortcuts, casting it to a list of
 * ShortcutEntity paired with a list of ShortcutItem.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity
import kotlinx.coroutines.flow.FlowCollector

private class AllShortcutsCollector(private val activity: LockScreenShortcutsSettingsActivity) :
    FlowCollector<Pair<*, *>> {
    override suspend fun emit(pair: Pair<*, *>) {
        activity.updateAllShortcuts(pair as Pair<List<ShortcutEntity>, List<ShortcutItem>>)
    }

}
