/*
 * Groups small, large portrait and large landscape preview image views with a total defaulting to
 * one.
 */
package com.miui.keyguard.editor.utils

import android.widget.ImageView

data class ScreenshotPreviews(
    var small: ImageView? = null,
    var largePortrait: ImageView? = null,
    var largeLandscape: ImageView? = null,
    var total: Int = 1
)
