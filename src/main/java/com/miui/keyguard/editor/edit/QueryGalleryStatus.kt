package com.miui.keyguard.editor.edit

import android.content.Context

import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.bean.GalleryStatusBean

/**
 * Suspend wrapper that always passes true to getGalleryStatus.
 */
private suspend fun queryGalleryStatus(context: Context): GalleryStatusBean =
    FashionGalleryHelper.getGalleryStatus(context, true)
