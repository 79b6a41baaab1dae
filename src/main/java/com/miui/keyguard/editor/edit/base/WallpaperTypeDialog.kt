/*
 * Picks the confirmation dialog shown before a template is applied, and refreshes the template's
 * composed depth wallpaper first. A background check marks the case as special when either the
 * template's wallpaper resource type or the current lock wallpaper type is special. With a subject
 * bitmap and position info present, depth or depth-video wallpapers get the subject cropped and
 * composed with a background color. Other cases clear the composed wallpaper. The flow then routes
 * to the special-wallpaper dialog or the wallpaper-changed dialog.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context

import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.Wallpaper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TemplateApplier.wallpaperTypeDialog(
    context: Context, templateView: BaseTemplateView, params: TemplateApplier.TemplateApplierParams, wallpaperChanged: Boolean
) {
    val isSpecialWallpaperType = withContext(Dispatchers.Default) {
        val lockWallpaperType = WallpaperController.getInstance(context).lockWallpaperType
        // params.config must be non-null here because the !! throws otherwise, even when the
        // template has no wallpaper info.
        Wallpaper.isSpecialWallpaperType(params.config!!.lockscreenInfo.wallpaperInfo?.resourceType) || Wallpaper.isSpecialWallpaperType(
            lockWallpaperType
        )
    }
    val subject = params.subject
    val templateConfig = templateView.templateConfig
    if (subject != null) {
        if (templateConfig?.lockscreenInfo?.wallpaperInfo?.positionInfo != null) {
            val templateApi = TemplateApi.getInstance(context)
            // Only depth wallpapers with a valid subject get a cropped subject to compose over the background
            val cropSubject = if (MagicType.isDepth(templateConfig.lockscreenInfo.wallpaperInfo?.magicType) ||
                MagicType.isDepthVideo(templateConfig.lockscreenInfo.wallpaperInfo?.magicType)
            ) {
                if (checkInvalidSubject(subject, templateConfig.lockscreenInfo.wallpaperInfo!!.positionInfo!!)) {
                    templateApi.cropBitmap(subject, templateConfig.lockscreenInfo.wallpaperInfo!!.positionInfo!!, false)
                } else {
                    null
                }
            } else {
                null
            }
            // A null crop clears any earlier composition, so no stale composed image survives for
            // non-depth wallpapers or rejected subjects.
            if (cropSubject == null) {
                templateConfig.lockscreenInfo.composedWallpaper = null
            } else {
                templateConfig.lockscreenInfo.composedWallpaper = withContext(Dispatchers.Default) {
                    templateApi.tryComposeSubjectWithBackgroundColor(templateConfig, cropSubject)
                }
            }
        }
    }
    if (isSpecialWallpaperType) {
        // The last argument is false only when the resource type equals "sensor". A missing config
        // or type yields true.
        showDialogIfApplySpecialWallpaper(
            context, templateView, params, wallpaperChanged, (params.config?.lockscreenInfo?.wallpaperInfo?.resourceType != "sensor")
        )
    } else {
        showApplyDialogIfWallpaperChanged(context, templateView, params, wallpaperChanged)
    }
}
