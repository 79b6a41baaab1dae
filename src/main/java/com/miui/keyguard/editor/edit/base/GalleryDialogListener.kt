/*
 * Builds a dialog click callback that ignores its dialog and button arguments and reruns the
 * wallpaper-type dialog flow.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.DialogInterface

import kotlin.jvm.internal.Ref

/**
 * params is dereferenced only when the button fires, so element must be set by then or the !!
 * throws.
 */
internal fun TemplateApplier.galleryDialogListener(
    context: Context,
    templateView: BaseTemplateView,
    params: Ref.ObjectRef<TemplateApplier.TemplateApplierParams>,
    wallpaperChanged: Boolean
): (DialogInterface?, Int) -> Unit = { _, _ ->
    showDialogByWallpaperType(context, templateView, params.element!!, wallpaperChanged)
}
