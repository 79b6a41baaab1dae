/*
 * Stores a normal preview image in the preview cache through TemplateApi. It builds the path from
 * the same inputs as DepthPreviewCacheSaver, so both savers target the same path for the same
 * config, wallpaper and size.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.TemplateItemConfig

/**
 * 保存普通预览图缓存
 */
internal class NormalPreviewCacheSaver(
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
        // Logs whether putPreviewCache succeeded; a failure is not passed back to the caller.
        Log.d("Keyguard-Editor-TemplateApiImpl",
            "save normal preview cache: $isCacheSuccess"
        )
    }
}
