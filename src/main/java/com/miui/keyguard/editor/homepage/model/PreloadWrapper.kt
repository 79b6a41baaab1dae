/*
 * Wraps preloaded data so that null data differs from a timeout.
 */
package com.miui.keyguard.editor.homepage.model

class PreloadWrapper<T>(val data: T?)

fun <T> empty(): PreloadWrapper<T?> {
    return PreloadWrapper(null)
}
