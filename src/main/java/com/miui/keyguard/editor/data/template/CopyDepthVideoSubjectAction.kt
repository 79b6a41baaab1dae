/*
 * Writes the cropped depth-video subject bitmap to cropSubjectPath and sets its permissions. It
 * then stores the returned path as the lock wallpaper's cropSubject, clears the subject field and
 * deletes the subject mask file, so the info no longer points at a mask.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.utils.FileUtil

/**
 * 复制壁纸主体
 */
internal class CopyDepthVideoSubjectAction(
    private val templateApiImpl: TemplateApiImpl,
    private val cropSubject: Bitmap,
    private val cropSubjectPath: String,
    private val lockWallpaperInfo: WallpaperInfo,
    private val subjectMaskPath: String?
) : () -> Int {
    override fun invoke(): Int {
        val corpSubject = templateApiImpl.copyBitmap(
            cropSubject, cropSubjectPath,
            true,
            recycleAfterSave = true
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "applyTemplate: depthVideo corpSubject=$corpSubject")
        // 420 = 0644
        FileUtil.chmod(corpSubject, 420)
        lockWallpaperInfo.cropSubject = corpSubject
        lockWallpaperInfo.subject = null
        FileUtil.delete(subjectMaskPath)
        // The Int result is whatever Log.i returns, so it says nothing about whether the copy
        // succeeded.
        return Log.i("Keyguard-Editor-TemplateApiImpl", "applyTemplate: depthVideo subject file copy completed")
    }

}
