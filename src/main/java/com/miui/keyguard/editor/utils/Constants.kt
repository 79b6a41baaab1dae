/*
 * Holds two fixed package-name collections and a guard that throws unless it runs on the main
 * looper's thread.
 */
package com.miui.keyguard.editor.utils

import android.os.Looper
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper

val CALL_PACKAGE_ALLOW = setOf(
    "com.android.thememanager",
    "com.miui.aod",
    FashionGalleryHelper.getFashionGalleryPackage(),
    "com.miui.gallery",
    "com.android.fileexplorer",
    "com.mi.android.globalFileexplorer"
)

val NOTIFY_PACKAGES_ON_APPLY = listOf(
    "com.android.systemui",
    "com.miui.aod",
    "com.miui.home",
    "com.miui.personalassistant",
    "com.miui.globalminusscreen"
)

fun checkOnMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // The message names the offending thread.
        throw IllegalStateException("error Thread ${Thread.currentThread()}")
    }
}
