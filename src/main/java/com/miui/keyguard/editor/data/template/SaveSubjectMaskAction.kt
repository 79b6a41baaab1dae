/*
 * Converts the subject bitmap into a mask with TemplatePreviewImageComposer, writes it to
 * subjectMaskPath and stores the returned path as the lock wallpaper's subject.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer

/**
 * 保存壁纸主体信息
 */
internal class SaveSubjectMaskAction(
    private val templateApiImpl: TemplateApiImpl,
    private val subject: Bitmap,
    private val subjectMaskPath: String,
    private val lockWallpaperInfo: WallpaperInfo,
) : () -> Unit {
    override fun invoke() {
        val newSubjectPath = templateApiImpl.copyBitmap(
            TemplatePreviewImageComposer.convertSubjectMask(subject),
            subjectMaskPath
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "applyTemplate: newSubjectPath=$newSubjectPath")
        // The copy result is stored unchecked, so if copyBitmap returns null the subject field
        // becomes null.
        lockWallpaperInfo.subject = newSubjectPath
    }

}
