/*
 * Chooses which confirmation dialog to show before an edited template is applied. It loads the
 * current template and device and gallery state on the IO dispatcher, then compares wallpaper
 * files. A changed wallpaper with the gallery magazine inactive opens the apply-to-all dialog;
 * otherwise applyToAll is forced off and the special-wallpaper dialog is used.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context

import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.checkOnMainThread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showApplyDialogIfWallpaperChanged(
    context: Context,
    params: TemplateApplier.TemplateApplierParams,
    applier: TemplateApplier,
    templateView: BaseTemplateView,
    wallpaperChanged: Boolean,
) {
    val oldConfig = withContext(Dispatchers.IO) {
        TemplateApi.getInstance(context).currentTemplate(false, false, false, false)
    }
    // The magicType falls back to 0 when any link in the chain is null, and a "doodle" clock
    // always makes this false; the value reaches only the apply-all dialog.
    val homeNeedOriginal = withContext(Dispatchers.IO) {
        DeviceUtil.isHomeNeedUseOriginalEffect(
            WallpaperController.getInstance(context),
            magicType = templateView.templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
        ) && templateView.templateConfig?.lockscreenInfo?.clockInfo?.templateId != "doodle"
    }
    checkOnMainThread()
    // isWallpaperChanged decides which dialog opens, while the wallpaperChanged parameter is only
    // passed through unchanged.
    val isWallpaperChanged = TemplateApi.getInstance(context)
        .isWallpaperFileChanged(oldConfig, params.config!!)
    // Gallery magazine status 1 disables applying to all
    val isGalleryMagazine = withContext(Dispatchers.IO) {
        FashionGalleryHelper.getGalleryMagazineStatus(context) == 1
    }
    if (isWallpaperChanged && !isGalleryMagazine) {
        applier.showApplyAllDialog(
            context, templateView, params, wallpaperChanged, homeNeedOriginal
        )
    } else {
        // Clearing applyToAll keeps a value set earlier from carrying into this path, and false
        // takes the place of homeNeedOriginal.
        params.applyToAll = false
        applier.showDialogIfApplySpecialWallpaper(
            context, templateView, params, wallpaperChanged, false
        )
    }
}
