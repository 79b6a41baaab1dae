/*
 * A singleton that copies the system UI context's `densityDpi` onto the plug-in context's
 * resources. It does this once in `onCreate` and again on every configuration change that the
 * system UI context reports through the registered callbacks. `onCreate` calls `onDestroy` first,
 * so calling it twice leaves only one registration. `onDestroy` clears both contexts, so a late
 * callback returns at once.
 */
package com.miui.aod.autodensity

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration

/**
 * Keeps the plug-in's resources at the system UI's display density, so that the display's views
 * have the size the system UI's own views have, also after a density change.
 */
object AutoDensityControllerImpl : AutoDensityController {
    private var sysuiContext: Context? = null
    private var pluginContext: Context? = null

    private val callbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) = applyDensity()

        @Deprecated("Deprecated in Java")
        override fun onLowMemory() {
        }
    }

    fun onCreate(sysui: Context, plugin: Context) {
        onDestroy()
        sysuiContext = sysui
        pluginContext = plugin
        applyDensity()
        sysui.registerComponentCallbacks(callbacks)
    }

    fun onDestroy() {
        sysuiContext?.unregisterComponentCallbacks(callbacks)
        sysuiContext = null
        pluginContext = null
    }

    @Suppress("DEPRECATION")
    private fun applyDensity() {
        // Without both contexts, as after `onDestroy`, nothing is changed.
        val sysui = sysuiContext ?: return
        val plugin = pluginContext ?: return
        val sysuiConfig = sysui.resources.configuration
        val pluginRes = plugin.resources
        // Equal densities, say both 440, skip the update, so unrelated configuration changes
        // rebuild nothing.
        if (pluginRes.configuration.densityDpi != sysuiConfig.densityDpi) {
            // Copies the plug-in's own configuration so its other fields stay and only the density
            // changes.
            val config = Configuration(pluginRes.configuration)
            config.densityDpi = sysuiConfig.densityDpi
            pluginRes.updateConfiguration(config, sysui.resources.displayMetrics)
        }
    }
}
