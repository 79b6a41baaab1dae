/*
 * Reacts to each new left shortcut by logging it, recording the first value once, updating the
 * left icon and refreshing the selected items on the activity.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.flow.FlowCollector

private class LeftShortcutCollector(private val activity: LockScreenShortcutsSettingsActivity) :
    FlowCollector<ShortcutEntity> {
    override suspend fun emit(entity: ShortcutEntity) {
        LogUtils.logI(
            "LockScreenShortcutsSettingsActivity",
            "left shortcut changed, $entity"
        )
        // Only the first emission records the initial name and calls recordShortcutEnter; after
        // that initialLeftName is non-null, so later emissions skip this block.
        if (activity.initialLeftName == null) {
            activity.initialLeftName = entity.shortcutTrackName ?: "无"
            activity.recordShortcutEnter()
        }
        // The icon change is animated only while the left selection index is 0.
        val shouldAnimate = activity.currentLeftSelectedIndex == 0
        activity.updateLeftIcon(
            entity.getDrawableWithAvailable(),
            shouldAnimate
        )
        activity.refreshCurrentSelectedItems()
    }

}
