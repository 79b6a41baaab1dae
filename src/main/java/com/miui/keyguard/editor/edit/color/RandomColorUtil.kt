/*
 * Picks and stores a random color scheme type only for the "doodle" and "smart_frame" templates.
 * tryRandomColorType writes a type from 1 to 3 into the TemplateConfig.
 * updateCurrentRandomColorType later copies that value to the "color_scheme" secure setting, and
 * getCurrentRandomColorType reads it back, returning 0 when the setting is unset.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.miui.keyguard.editor.data.bean.TemplateConfig

private const val TAG = "Keyguard-Editor-RandomColorUtil"

object RandomColorUtil {
    fun tryRandomColorType(config: TemplateConfig, wallpaperChanged: Boolean = false) {
        val type = config.randomColorType
        Log.i(TAG, "tryRandomColorType: $type, wallpaperChanged=$wallpaperChanged")
        if (!isSupportRandomColor(config)) {
            return
        }
        // A doodle template gets type 2 unless the wallpaper changed, while smart_frame always
        // gets a random type.
        val randomColorType = if (config.clockInfo.templateId == "doodle" && !wallpaperChanged) {
            2
        } else {
            randomColorType()
        }
        config.randomColorType = randomColorType
    }

    fun getCurrentRandomColorType(context: Context): Int {
        return Settings.Secure.getInt(context.contentResolver, "color_scheme", 0)
    }

    fun updateCurrentRandomColorType(context: Context, config: TemplateConfig) {
        if (!isSupportRandomColor(config)) {
            return
        }
        updateCurrentRandomColorTypeInternal(context, config.randomColorType)
    }

    private fun updateCurrentRandomColorTypeInternal(context: Context, colorType: Int) {
        Log.i(TAG, "updateCurrentRandomColorType: $colorType")
        // Writing a secure setting needs the WRITE_SECURE_SETTINGS permission, and without it
        // Android throws a SecurityException.
        Settings.Secure.putInt(context.contentResolver, "color_scheme", colorType)
    }

    private fun isSupportRandomColor(config: TemplateConfig): Boolean {
        return config.clockInfo.templateId == "doodle" || config.clockInfo.templateId == "smart_frame"
    }

    private fun randomColorType(): Int {
        // The clock's millisecond count modulo 3 picks the type, so 1000 ms gives a remainder of
        // 1, which maps to type 2.
        val type = System.currentTimeMillis() % 3
        val colorType = when (type.toInt()) {
            0 -> 1
            1 -> 2
            else -> 3
        }
        Log.i(TAG, "randomColorType: $colorType")
        return colorType
    }
}
