/*
 * Adds a coroutine Mutex to a LinkedHashSet, so callers can guard access with it.
 */
package com.miui.keyguard.editor.data.preset

import kotlinx.coroutines.sync.Mutex

class LockedHashSet<T>: LinkedHashSet<T>() {
    val mutexLock = Mutex()
}
