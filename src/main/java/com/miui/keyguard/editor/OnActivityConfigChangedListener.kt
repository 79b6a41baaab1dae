package com.miui.keyguard.editor

import android.content.res.Configuration

/**
 * Callback for components reacting to activity configuration changes.
 */
interface OnActivityConfigChangedListener {
    fun onConfigChanged(newConfig: Configuration)
}
