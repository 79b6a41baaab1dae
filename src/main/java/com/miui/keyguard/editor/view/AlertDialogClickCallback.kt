/*
 * Handles dialog button clicks. First the apply flag is written, true only for the positive
 * button. Positive and negative clicks are then tracked and the dialog is dismissed. Any other
 * button only gets the flag written.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.DialogInterface

import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.ViewUtil

open class AlertDialogClickCallback(
    private val context: Context,
    private val onNegativeClick: (dialog: DialogInterface?, which: Int) -> Unit
) : DialogInterface.OnClickListener {

    // 重写 onClick 方法
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This is skipped when dialog is null.
        dialog?.apply { ViewUtil.writeApplyFlag(this, which == DialogInterface.BUTTON_POSITIVE) }
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                TrackHelper.trackVideoDialogClick(context = context, quitWay = true)
                dialog?.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // The negative callback runs before tracking and dismissal, so it still sees the
                // dialog showing.
                onNegativeClick(dialog, which)
                TrackHelper.trackVideoDialogClick(context = context, quitWay = false)
                dialog?.dismiss()
            }
        }
    }
}
