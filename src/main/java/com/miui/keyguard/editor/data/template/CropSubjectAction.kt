/*
 * Crops the wallpaper subject for depth lock wallpapers, fills the shared composedWallpaper
 * reference from that crop, saves the crop to cropSubjectPath and records the path on the lock
 * WallpaperInfo. Without position info or a depth magic type, crsSubject is null: composition is
 * skipped, and copyBitmap is still called with null.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil

import kotlin.jvm.internal.Ref

/**
 * 裁剪壁纸主体
 */
internal class CropSubjectAction(
    private val lockWallpaperPositionInfo: WallpaperPositionInfo?,
    private val lockWallpaperInfo: WallpaperInfo,
    private val templateApiImpl: TemplateApiImpl,
    private val subject: Bitmap,
    private val config: CommonConfig,
    private val cropSubjectPath: String,
    private val composedWallpaper: Ref.ObjectRef<Bitmap?>
) : () -> Unit {

    override fun invoke() {
        val crsSubject: Bitmap? =
            if (
                lockWallpaperPositionInfo != null && MagicType.isDepth(lockWallpaperInfo.magicType)
            ) {
                templateApiImpl.cropBitmap(
                    subject, lockWallpaperPositionInfo, false
                )
            } else {
                null
            }
        // When no crop was made, composedWallpaper keeps its previous element. Otherwise a
        // composed wallpaper already in the lockscreen config wins over composing the crop with
        // the background color.
        if (crsSubject != null) {
            composedWallpaper.element =
                config.lockscreenInfo.composedWallpaper
                    ?: templateApiImpl.tryComposeSubjectWithBackgroundColor(config, crsSubject)
        }
        val corpSubject =
            if ("doodle" == config.lockscreenInfo.clockInfo.templateId) {
                templateApiImpl.copyBitmap(
                    crsSubject, cropSubjectPath, true,
                    immediateSave = true,
                    recycleAfterSave = true
                )
            } else {
                templateApiImpl.copyBitmap(
                    crsSubject, cropSubjectPath, true,
                    recycleAfterSave = true
                )
            }
        Log.i("Keyguard-Editor-TemplateApiImpl", "applyTemplate: corpSubject=$corpSubject")
        // 420 = 0644
        FileUtil.chmod(corpSubject, 420)
        lockWallpaperInfo.cropSubject = corpSubject
        // The crop is recycled only when it is a different object from the input subject, so the
        // caller's bitmap is not recycled if cropBitmap returned it unchanged.
        if (subject != crsSubject) {
            BitmapUtil.recycleBitmap(crsSubject, "crop subject")
        }
    }
}
