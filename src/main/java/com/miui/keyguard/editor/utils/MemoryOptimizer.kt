/*
 * Keeps a reference to the main thread's Looper in a private field.
 */
package com.miui.keyguard.editor.utils

import android.os.Looper

object MemoryOptimizer {
    private var mainLooper: Looper = Looper.getMainLooper()
}
