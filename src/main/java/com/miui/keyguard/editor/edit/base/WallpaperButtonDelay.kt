/*
 * Provides one suspending helper that pauses the calling coroutine for 600 ms; kotlinx delay
 * throws CancellationException if the coroutine is cancelled while it waits.
 */
package com.miui.keyguard.editor.edit.base

import kotlinx.coroutines.delay

suspend fun waitForWallpaperButtonDelay() = delay(600L)
