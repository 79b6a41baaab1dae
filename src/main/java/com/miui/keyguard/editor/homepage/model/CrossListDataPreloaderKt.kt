package com.miui.keyguard.editor.homepage.model

/**
 * Placeholder result: a wrapper that holds null when nothing was preloaded.
 */
fun <T> empty(): PreloadWrapper<T?> {
    return PreloadWrapper(null)
}
