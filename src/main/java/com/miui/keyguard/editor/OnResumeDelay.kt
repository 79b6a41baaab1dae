/*
 * Suspends the calling coroutine for 150 milliseconds and does nothing else.
 */
package com.miui.keyguard.editor

import kotlinx.coroutines.delay

suspend fun delayOnResume() {
    delay(150)
}
