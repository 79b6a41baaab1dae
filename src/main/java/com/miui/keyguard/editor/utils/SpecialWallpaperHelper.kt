/*
 * Decides whether a clock template is excluded from super wallpapers, and builds three
 * confirmation dialogs shown before applying one. Each dialog routes both buttons through one
 * local listener. That listener first calls ViewUtil.writeApplyFlag with whether the button was
 * not the positive one, then dismisses the dialog, then forwards the click to positiveClick or to
 * the optional listener. The three dialogs differ only in their text and in how a null dialog is
 * handled.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.DialogInterface

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.view.AlertDialogBuilder

import miuix.appcompat.app.AlertDialog

object SpecialWallpaperHelper {
    /**
     * Only exact, case-sensitive matches count: isUnSupportSuperWallpaper returns true just for
     * these two names, and false for null or empty input.
     */
    private val NOT_SUPPORT_SUPER_WALLPAPER_TEMPLATES = listOf("doodle", "smart_frame")

    fun isUnSupportSuperWallpaper(clockName: String?): Boolean {
        if (clockName.isNullOrEmpty()) {
            return false
        }
        return NOT_SUPPORT_SUPER_WALLPAPER_TEMPLATES.contains(clockName)
    }

    fun createConfirmDialogReplaceSuperWallpaper(
        context: Context,
        positiveClick: DialogInterface.OnClickListener,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        // A null dialog ends the click here, so neither callback runs. Otherwise the positive
        // button passes false to writeApplyFlag and the negative button passes true. Any other
        // button value only writes the flag and dismisses.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog ?: return@OnClickListener
            ViewUtil.writeApplyFlag(dialog, which != DialogInterface.BUTTON_POSITIVE)
            dialog.dismiss()

            when (which) {
                DialogInterface.BUTTON_POSITIVE -> positiveClick.onClick(dialog, which)
                DialogInterface.BUTTON_NEGATIVE -> listener?.onClick(dialog, which)
            }
        }

        return AlertDialogBuilder(context)
            .setMessage(R.string.kg_dialog_apply_super_wallpaper_confirm)
            .setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_negative_button, clickListener)
            .setPositiveButton(R.string.kg_dialog_apply_super_wallpaper_positive_button, clickListener)
            .create()
    }

    fun createConfirmDialogWithUnSupportTemplate(
        context: Context,
        positiveClick: DialogInterface.OnClickListener,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        // Unlike the other two dialogs, a null dialog skips the flag and the dismiss but still
        // reaches positiveClick or listener, which then receive null.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.let { ViewUtil.writeApplyFlag(it, which != DialogInterface.BUTTON_POSITIVE) }
            dialog?.dismiss()

            when (which) {
                DialogInterface.BUTTON_POSITIVE -> positiveClick.onClick(dialog, which)
                DialogInterface.BUTTON_NEGATIVE -> listener?.onClick(dialog, which)
            }
        }

        return AlertDialogBuilder(context)
            .setMessage(R.string.kg_dialog_apply_not_support_super_wallpaper_confirm)
            .setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_negative_button, clickListener)
            .setPositiveButton(R.string.kg_dialog_apply_super_wallpaper_positive_button, clickListener)
            .create()
    }

    fun createConfirmDialogReplaceLinkageVideoWallpaper(
        context: Context,
        positiveClick: DialogInterface.OnClickListener,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        // Same flow as the super wallpaper dialog; this one also sets a title.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog ?: return@OnClickListener
            ViewUtil.writeApplyFlag(dialog, which != DialogInterface.BUTTON_POSITIVE)
            dialog.dismiss()

            when (which) {
                DialogInterface.BUTTON_POSITIVE -> positiveClick.onClick(dialog, which)
                DialogInterface.BUTTON_NEGATIVE -> listener?.onClick(dialog, which)
            }
        }

        return AlertDialogBuilder(context)
            .setTitle(R.string.kg_dialog_apply_linkage_video_wallpaper_confirm_title)
            .setMessage(R.string.kg_dialog_apply_linkage_video_wallpaper_wallpaper_confirm)
            .setNegativeButton(
                R.string.kg_dialog_apply_linkage_video_wallpaper_negative_button,
                clickListener
            )
            .setPositiveButton(
                R.string.kg_dialog_apply_linkage_video_wallpaper_positive_button,
                clickListener
            )
            .create()
    }
}
