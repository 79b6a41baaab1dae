/*
 * Applies an edited template through TemplateApi and returns whether that succeeded, logging any
 * thrown error instead of letting it escape. On success, the template view's gallery-opened flag
 * is cleared.
 */
package com.miui.keyguard.editor.edit.base

import android.app.Activity
import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.data.template.TemplateApi

suspend fun applyTemplateSucceed(
    applier: TemplateApplier,
    templateView: BaseTemplateView,
    params: TemplateApplier.TemplateApplierParams,
    context: Context
): Boolean {
    // A null params.config returns false at once, before anything is logged or applied.
    val addToGallery = applier.shouldAddToGallery(templateView, params.config ?: return false)
    // True only when the view's context is an Activity whose intent has the "caller" extra equal
    // to "custom".
    val fromPersonalizationAdd = (templateView.context as? Activity)?.intent?.getStringExtra("caller") == "custom"
    Log.i(applier.TAG, "onApplyTemplate addToGallery $addToGallery fromPersonalizationAdd=$fromPersonalizationAdd")
    // Any exception, including one from the !! on the screenshots or wallpapers, becomes a logged
    // failure; a failure or null result compares unequal to true, so the function returns false.
    return (runCatching {
        TemplateApi.getInstance(context).applyEditPageTemplate(
            params.config!!,
            params.screenshots!!,
            params.lockOriginWallpaper!!,
            params.homeOriginWallpaper!!,
            params.subject,
            params.source,
            params.shouldAddHistory,
            params.applyToAll,
            templateView.isCallingFromKeyguard,
            addToGallery,
            fromPersonalizationAdd
        )
    }.onFailure {
        Log.e(applier.TAG, "apply edit error: $it")
    }.getOrNull() == true).also {
        if (it) templateView.isGalleryOpened = false
    }
}
