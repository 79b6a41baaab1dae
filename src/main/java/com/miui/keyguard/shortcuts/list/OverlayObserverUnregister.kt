package com.miui.keyguard.shortcuts.list

import android.database.ContentObserver
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.channels.ProducerScope

/**
 * Acts as a no-argument callback that unregisters the overlay ContentObserver from the activity's
 * content resolver.
 */
internal class OverlayObserverUnregister(
    private val scope: ProducerScope<List<ShortcutEntity>>,
    private val activity: LockScreenShortcutsSettingsActivity,
    private val overlayObserver: ContentObserver
) : () -> Unit {
    override fun invoke() {
        // Any exception from unregistering is caught and logged as a warning with its message, so
        // invoke never throws it.
        runCatching {
            activity.contentResolver.unregisterContentObserver(overlayObserver)
        }.onFailure {
            LogUtils.logW(
                "LockScreenShortcutsSettingsActivity",
                "unregister overlay URI error, ${it.message}"
            )
        }
    }


}
