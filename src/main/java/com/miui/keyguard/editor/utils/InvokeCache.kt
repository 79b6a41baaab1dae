/*
 * Memoizes reflective Method lookups in a process-wide map keyed by name plus index, so each key's
 * lookup block runs only once.
 */
package com.miui.keyguard.editor.utils

import java.lang.reflect.Method

object InvokeCache {
    private val cache: MutableMap<String, Method?> by lazy {
        mutableMapOf()
    }

    fun getOrCacheMethod(methodKey: String, index: Int = 0, block: (String) -> Method): Method {
        val key = methodKey + "_" + index
        return cache[key] ?: block(methodKey).apply {
            cache[key] = this
        }
    }

}
