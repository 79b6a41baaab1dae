/*
 * Shows a string resource as a Toast of short duration, one call per message.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.Context
import android.widget.Toast

/** Short toasts for the shortcut plug-in. */
object ToastUtils {
    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
