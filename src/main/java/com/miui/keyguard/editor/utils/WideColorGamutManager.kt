/*
 * Keeps one process-wide flag for whether the current configuration reports a wide colour gamut
 * screen, and tells listeners when it flips. registerObservers first sets the flag from the given
 * context, then hooks a configuration callback on the application context that updates the flag
 * and notifies listeners; unregisterObservers removes that hook. Until registerObservers or
 * updateSupportWideColor runs, the flag stays false. The decoding helpers read a file's colour
 * space from its header only, and when the flag is on and the file is wide gamut they ask
 * BitmapFactory to decode into Display P3.
 */
package com.miui.keyguard.editor.utils

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.util.Log

/**
 * Whether the screen shows wide colour (Display P3), and the helpers that keep P3 pictures in P3
 * when it does. Listeners hear when the screen's wide-colour state changes.
 */
object WideColorGamutManager {
    private const val TAG = "WideColorGamutManager"

    /**
     * Volatile, so a write made in the configuration callback is seen by readers on other threads.
     */
    @Volatile
    private var supportWideColor = false
    /**
     * A set, so adding a listener twice keeps one entry; listeners are notified in the order they
     * were added.
     */
    private val listeners = LinkedHashSet<WideColorGamutInterface>()
    private var callbacks: ComponentCallbacks? = null

    fun supportWideColor(): Boolean = supportWideColor

    fun updateSupportWideColor(context: Context) {
        supportWideColor = context.resources.configuration.isScreenWideColorGamut
    }

    fun registerObservers(context: Context) {
        // A second call while registered does nothing, so registering again needs
        // unregisterObservers first.
        if (callbacks != null) return
        updateSupportWideColor(context)
        val app = context.applicationContext
        callbacks = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val support = newConfig.isScreenWideColorGamut
                if (support != supportWideColor) {
                    Log.i(TAG, "wide color changed: $support")
                    supportWideColor = support
                    // The listeners are copied first, so a listener can add or remove listeners
                    // while it is being told.
                    listeners.toList().forEach { it.onColorModeChanged() }
                }
            }

            override fun onLowMemory() {}
        }.also { app.registerComponentCallbacks(it) }
    }

    fun unregisterObservers(context: Context) {
        callbacks?.let { context.applicationContext.unregisterComponentCallbacks(it) }
        // Cleared so that a later registerObservers registers again.
        callbacks = null
    }

    fun addColorModeChangeListener(listener: WideColorGamutInterface?) {
        listener?.let { listeners.add(it) }
    }

    /** A null listener removes them all. */
    fun removeColorModeChangeListener(listener: WideColorGamutInterface?) {
        if (listener == null) listeners.clear() else listeners.remove(listener)
    }

    fun isWideColorBitmap(bitmap: Bitmap?): Boolean = bitmap?.colorSpace?.isWideGamut == true

    fun isP3File(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // With inJustDecodeBounds only the header is read and no pixels are decoded, yet
        // outColorSpace is still filled in; an unreadable file leaves it null, which gives false.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outColorSpace?.isWideGamut == true
    }

    /** Decodes a P3 file as P3 when the screen shows wide colour. */
    fun trySetP3Color(path: String?, options: BitmapFactory.Options) {
        // Otherwise the options are left as the caller set them.
        if (supportWideColor && isP3File(path)) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        }
    }
}
