/*
 * Extends the base click handling with a callback for the positive button.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.DialogInterface

class AlertDialogTwoClickCallback(
    context: Context,
    private val onPositiveClick: (dialog: DialogInterface?, which: Int) -> Unit,
    private val onNegativeClick: (dialog: DialogInterface?, which: Int) -> Unit
) : AlertDialogClickCallback(context, onNegativeClick) {

    // 重写 onClick 方法
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // super runs first, so for the positive button the flag is written, the click tracked and
        // the dialog dismissed before onPositiveClick runs.
        super.onClick(dialog, which)
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                onPositiveClick(dialog, which)
            }
        }
    }
}
