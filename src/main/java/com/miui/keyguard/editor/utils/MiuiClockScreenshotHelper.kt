/*
 * Builds a context for screenshot rendering from a copy of the given context's configuration.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.res.Configuration

object MiuiClockScreenshotHelper {

    fun createScreenshotConfiguration(context: DeviceScreenshotHelper.ScreenshotContext): Context {
        val configuration = Configuration()
        // Copying leaves the source context untouched; an undefined orientation becomes 1, the
        // value of ORIENTATION_PORTRAIT.
        configuration.setTo(context.resources.configuration)
        if (configuration.orientation == Configuration.ORIENTATION_UNDEFINED) {
            configuration.orientation = 1
        }
        return context.createConfigurationContext(configuration)
    }
}
