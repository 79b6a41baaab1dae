/*
 * Crops the home wallpaper according to its WallpaperPositionInfo using
 * TemplateApiImpl.cropBitmap. The result is placed in the shared ObjectRef, which the caller reads
 * after invoking.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap

import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo

import kotlin.jvm.internal.Ref

/**
 * 裁剪桌面壁纸的行为
 */
internal class CropHomeWallpaperAction(
    private val cropHomeWallpaper: Ref.ObjectRef<Bitmap?>,
    private val templateApiImpl: TemplateApiImpl,
    private val homeWallpaper: Bitmap,
    private val homeWallpaperPositionInfo: WallpaperPositionInfo,
): () -> Unit {

    override fun invoke() {
        // Passes true as the third argument, while the subject crop in CropSubjectAction passes
        // false.
        cropHomeWallpaper.element = templateApiImpl.cropBitmap(
            homeWallpaper,
            homeWallpaperPositionInfo,
            true
        )
    }
}
