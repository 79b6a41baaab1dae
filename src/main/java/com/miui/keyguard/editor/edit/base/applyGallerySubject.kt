/*
 * Builds a subject bitmap for the wallpaper off the main thread; on success, marks the template's
 * wallpaper as supporting a subject and hands the bitmap to the segment editor.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyGallerySubject(
    view: EffectsTemplateView,
    info: WallpaperTypeInfo
) {
    // Composition runs on Dispatchers.Default, and a null bitmap ends the function with no state
    // changed.
    val subjectBitmap = withContext(Dispatchers.Default) {
        composeSubjectBitmap(info)
    } ?: return
    // Stops if the weak reference is cleared or its target is not an EffectsTemplateView.
    val ctx = view.weakContext?.get() as? EffectsTemplateView ?: return
    view.templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject = true
    // The first constructor argument is left at its default value.
    ctx.segmentEditor?.subjectInfo = SegmentInfo(bitmap = subjectBitmap, rect = null)
}
