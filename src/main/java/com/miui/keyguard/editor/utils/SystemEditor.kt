/*
 * Exposes OS build identifiers, reading each once and caching it for the process.
 */
package com.miui.keyguard.editor.utils

import android.os.Build
import android.os.SystemProperties

object SystemEditor {
    /**
     * Any Throwable from the property read yields 0, as does an absent property.
     */
    val osVersion = try {
        SystemProperties.getInt("ro.mi.os.version.code", 0)
    } catch (tr: Throwable) {
        0
    }

    @get:JvmName("systemVersionValue")
    private val systemVersion: String by lazy {
        Build.VERSION.RELEASE + "_" + Build.VERSION.INCREMENTAL
    }

    fun getSystemVersion(): String = systemVersion

    private val sdkVersion by lazy {
        Build.VERSION.SDK_INT
    }
}
