/*
 * Decides whether a lock screen template rules out super wallpapers, and builds confirm dialogs
 * for applying one. The two dialog factories differ only in their message text. Each wraps the
 * caller's listeners in a single click listener that records an apply flag, dismisses the dialog,
 * and then routes to the positive or negative callback.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.DialogInterface
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.view.AlertDialogBuilder
import miuix.appcompat.app.AlertDialog

object SuperWallpaperHelper {
    /**
     * Only exact, case-sensitive matches against these names make isUnSupportSuperWallpaper return
     * true.
     */
    private val NOT_SUPPORT_SUPER_WALLPAPER_TEMPLATES = listOf("doodle", "smart_frame")

    fun isUnSupportSuperWallpaper(template: String?): Boolean {
        // A null or empty template counts as supported, so the result is false.
        return if (template == null || template.isEmpty()) {
            false
        } else {
            NOT_SUPPORT_SUPER_WALLPAPER_TEMPLATES.contains(template)
        }
    }

    fun createConfirmDialog(
        context: Context,
        positiveClick: DialogInterface.OnClickListener,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        // Both buttons share this listener, so only `which` picks the branch.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.let { ViewUtil.writeApplyFlag(it, which != DialogInterface.BUTTON_POSITIVE) }
            // Dismissal runs before either callback, so callbacks receive an already dismissed
            // dialog.
            dialog?.dismiss()

            // Any other button value only writes the flag and dismisses.
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    positiveClick.onClick(dialog, which)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    listener?.onClick(dialog, which)
                }
            }
        }
        val builder = AlertDialogBuilder(context)
            .setMessage(R.string.kg_dialog_apply_super_wallpaper_confirm)
            .setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_nagetive_button, clickListener)
            .setPositiveButton(R.string.kg_dialog_apply_super_wallpaper_positive_button, clickListener)
        return builder.create()
    }

    fun createConfirmDialogWithUnSupportTemplate(
        context: Context,
        positiveClick: DialogInterface.OnClickListener,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        // Routing matches createConfirmDialog; only the message resource differs.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.let { ViewUtil.writeApplyFlag(it, which != DialogInterface.BUTTON_POSITIVE) }
            dialog?.dismiss()

            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    positiveClick.onClick(dialog, which)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    listener?.onClick(dialog, which)
                }
            }
        }
        val builder = AlertDialogBuilder(context)
            .setMessage(R.string.kg_dialog_apply_not_support_super_wallpaper_confirm)
            .setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_nagetive_button, clickListener)
            .setPositiveButton(R.string.kg_dialog_apply_super_wallpaper_positive_button, clickListener)
        return builder.create()
    }
}
