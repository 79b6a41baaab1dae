/*
 * Exposes one shared Gson instance, named GsonSingletonKt for Java callers.
 */
@file:JvmName("GsonSingletonKt")

package com.miui.keyguard.editor.utils

import com.google.gson.Gson

val GSON_SINGLETON: Gson = Gson()
