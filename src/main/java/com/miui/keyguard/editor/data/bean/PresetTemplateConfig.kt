/*
 * Holds a preset template's images, config URI and hide flag, plus binding and loading state that
 * is set after construction.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

data class PresetTemplateConfig(
    var wallpaper: Bitmap? = null,
    var previewImage: Bitmap? = null,
    var foreground: Drawable? = null,
    val configUri: String,
    val hideFlag: Int
) {
    var bindItemConfig: TemplateItemConfig? = null
    var accessConfig: CommonConfig? = null
    var isLoadCompleted: Boolean = false
    var loadingDrawable: Drawable? = null
    /**
     * Shares the same bitmap, drawable and bindItemConfig references with the original. The copy
     * keeps isLoadCompleted, while accessConfig and loadingDrawable are left null.
     */
    fun clone(): PresetTemplateConfig {
        val presetTemplateConfig = PresetTemplateConfig(
            wallpaper = wallpaper,
            previewImage = previewImage,
            foreground = foreground,
            configUri = configUri,
            hideFlag = hideFlag
        )
        presetTemplateConfig.bindItemConfig = bindItemConfig
        presetTemplateConfig.isLoadCompleted = isLoadCompleted
        return presetTemplateConfig
    }
}
