/*
 * Crops the lock wallpaper with its position info through TemplateApiImpl.cropBitmap. The cropped
 * bitmap is returned via the caller's ObjectRef.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap

import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo

import kotlin.jvm.internal.Ref

/**
 * 裁剪锁屏壁纸的行为
 */
internal class CropLockWallpaperAction(
    private val cropLockWallpaper: Ref.ObjectRef<Bitmap?>,
    private val templateApiImpl: TemplateApiImpl,
    private val lockWallpaper: Bitmap,
    private val lockWallpaperPositionInfo: WallpaperPositionInfo,
): () -> Unit {
    override fun invoke() {
        // Uses the same true flag as the home wallpaper crop, unlike the subject crop, which
        // passes false.
        cropLockWallpaper.element = templateApiImpl.cropBitmap(
            lockWallpaper,
            lockWallpaperPositionInfo,
            true
        )
    }
}
