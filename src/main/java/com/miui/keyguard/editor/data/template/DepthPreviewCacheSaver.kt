/*
 * Stores a depth preview image in the preview cache through the TemplateApi singleton for this
 * context. The cache path comes from TemplateApiImpl.getPreviewCachedPath using the template name,
 * wallpaper path, mask path and requested width and height.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.TemplateItemConfig

/**
 * 保存Depth预览图缓存
 */
internal class DepthPreviewCacheSaver(
    private val context: Context,
    private val config: TemplateItemConfig,
    private val wallpaperPath: String,
    private val reqWidth: Int,
    private val reqHeight: Int,
    private val previewImage: Bitmap
) {

    fun save() {
        val isCacheSuccess =
            TemplateApi.getInstance(context).putPreviewCache(
                TemplateApiImpl.getPreviewCachedPath(
                    context, config.templateName, wallpaperPath, config.maskPath, reqWidth, reqHeight
                ),
                previewImage
            )
        // The success flag is only logged, and save returns nothing to the caller.
        Log.d(
            "Keyguard-Editor-TemplateApiImpl",
            "save depth preview cache: $isCacheSuccess"
        )
    }

}
