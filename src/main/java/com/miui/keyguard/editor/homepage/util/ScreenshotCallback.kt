/*
 * Single-method callback that receives a Screenshots value, which may be null.
 */
package com.miui.keyguard.editor.homepage.util

import com.miui.keyguard.editor.utils.Screenshots

interface ScreenshotCallback {
    fun onScreenshotComplete(screenshots: Screenshots?)
}
