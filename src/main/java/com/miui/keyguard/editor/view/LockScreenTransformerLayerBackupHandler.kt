/*
 * Object that creates a new Handler bound to the main looper each time it is invoked.
 */
package com.miui.keyguard.editor.view

import android.os.Handler
import android.os.Looper

internal object LockScreenTransformerLayerBackupHandler : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
