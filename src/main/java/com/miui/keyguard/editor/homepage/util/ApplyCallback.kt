/*
 * Callback for an apply step: success with an optional bitmap, or cancellation.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap

interface ApplyCallback {
    fun onApplyComplete(success: Boolean, bitmap: Bitmap?)

    fun onApplyCanceled()
}
