/*
 * Suspends the calling coroutine for 300 milliseconds and does nothing else.
 */
package com.miui.keyguard.editor

import kotlinx.coroutines.delay

suspend fun delayBeforeTransitionGone() {
    delay(300)
}
