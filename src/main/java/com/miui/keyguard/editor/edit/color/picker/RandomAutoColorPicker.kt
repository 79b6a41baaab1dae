/*
 * Base for pickers whose result depends on a random color type; subclasses implement only
 * pickColorRandomType, because pickColor is final.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.RandomColorUtil

abstract class RandomAutoColorPicker(
    context: Context,
    clockType: String,
    private val config: TemplateConfig?
) : AutoColorPicker(context, clockType, null) {

    /**
     * When config is null, the type is read from the context instead.
     */
    final override fun pickColor(wallpaper: Bitmap): ColorData = pickColorRandomType(
        wallpaper, config?.randomColorType ?: RandomColorUtil.getCurrentRandomColorType(context)
    )

    abstract fun pickColorRandomType(wallpaper: Bitmap, randomColorType: Int): ColorData
}
