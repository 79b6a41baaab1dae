package com.miui.keyguard.editor.view

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

/**
 * Only presetWallpaper is mutable; changing it changes this data class's equals and hashCode.
 */
data class TransformerPositionInfo(
    val itemType: Int,
    val lockScreenshot: Bitmap? = null,
    val homeScreenshot: Bitmap? = null,
    var presetWallpaper: Bitmap? = null,
    val template: TemplateItemBean? = null,
    val templateConfig: CommonConfig? = null
)
