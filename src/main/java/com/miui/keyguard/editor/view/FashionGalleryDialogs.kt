/*
 * Builds two confirmation AlertDialogs from string resources through AlertDialogBuilder and
 * returns them created but not shown. In each, both buttons share one callback object built with
 * the application context; the fashion gallery dialog hands it only a positive handler, while the
 * depth video download dialog hands it separate positive and negative handlers.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.DialogInterface
import com.miui.keyguard.editor.R
import miuix.appcompat.app.AlertDialog

fun createFashionGalleryDialog(
    context: Context,
    onDialogPositiveClick: (DialogInterface?, Int) -> Unit,
): AlertDialog {
    val callback = AlertDialogClickCallback(context.applicationContext, onDialogPositiveClick)
    return AlertDialogBuilder(context).apply {
        setTitle(R.string.kg_dialog_fashion_gallery_title)
        setMessage(R.string.kg_dialog_fashion_gallery_message)
        setNegativeButton(R.string.kg_dialog_fashion_gallery_button_negative, callback)
        setPositiveButton(R.string.kg_dialog_fashion_gallery_button_positive, callback)
    }.create()
}

fun createDepthVideoDownloadDialog(
    context: Context,
    onDialogPositiveClick: (DialogInterface?, Int) -> Unit,
    onDialogNegativeClick: (DialogInterface?, Int) -> Unit
): AlertDialog {
    val callback = AlertDialogTwoClickCallback(
        context.applicationContext, onDialogPositiveClick, onDialogNegativeClick
    )
    return AlertDialogBuilder(context).apply {
        setTitle(R.string.kg_depth_preset_dialog_title)
        setMessage(R.string.kg_depth_preset_dialog_content)
        // The negative button is labeled as the image choice and the positive button as the
        // download choice.
        setNegativeButton(R.string.kg_depth_preset_dialog_image_button, callback)
        setPositiveButton(R.string.kg_depth_preset_dialog_download_button, callback)
    }.create()
}
