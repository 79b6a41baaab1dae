/*
 * On each content change, reloads shortcuts from the activity's repository, fills in each one's
 * name, drawable and availability, then sends the list to a producer scope.
 */
package com.miui.keyguard.shortcuts.list

import android.database.ContentObserver
import android.os.Handler

import androidx.lifecycle.lifecycleScope

import com.miui.keyguard.shortcuts.data.ShortcutEntity

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class OverlayObserver(
    private val activity: LockScreenShortcutsSettingsActivity,
    private val scope: ProducerScope<List<ShortcutEntity>>,
    handler: Handler,
) : ContentObserver(handler) {

    private var prevJob: Job? = null
    val mutex: Mutex = Mutex()

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Cancelling the earlier reload lets the newest change take over.
        prevJob?.cancel()
        prevJob = activity.lifecycleScope.launch jobLaunch@{
            // The mutex keeps reloads from overlapping, so lists are sent one at a time.
            mutex.withLock mutexLock@{
                val list =
                    activity.shortcutOverlayRepository.getShortcuts().filterNotNull()
                // Name and availability load in parallel per shortcut, but shortcuts are handled
                // one after another.
                list.forEach { shortcut ->
                    val label = launch label@{
                        shortcut.buildShortcutNameAndDrawableAsync(activity)
                    }
                    val available = launch available@{
                        shortcut.isAvailable = shortcut.isNewAvailable(activity)
                    }
                    label.join()
                    available.join()
                }
                scope.trySend(list)
            }
        }
    }
}
