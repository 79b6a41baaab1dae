/*
 * Wraps BottomSheetModal so callers can run a listener just before show or dismiss reaches the
 * base class, and keeps its own showing flag for isShowing. The flag changes first, then the
 * listener runs, then the base call, so a listener that queries isShowing already sees the
 * requested state. Each listener slot holds one listener; setting it again replaces the old one,
 * and null clears it.
 */
package com.miui.keyguard.editor.view

import android.app.Activity
import android.util.Log
import miuix.bottomsheet.BottomSheetModal

class EditorBottomSheetModal(activity: Activity, cancelable: Boolean) :
    BottomSheetModal(activity, cancelable) {

    private var onBeforeShowListener: BottomSheetModal.OnShowListener? = null

    private var onBeforeDismissListener: BottomSheetModal.OnDismissListener? = null

    private var showing: Boolean = false

    override fun show() {
        showing = true
        onBeforeShowListener?.onShow()
        super.show()
    }

    override fun dismiss() {
        Log.d(TAG, "dismiss: EditorBottomSheetModal = $this")
        showing = false
        onBeforeDismissListener?.onDismiss()
        super.dismiss()
    }

    fun setBeforeDismissListener(onBeforeDismissListener: BottomSheetModal.OnDismissListener?) {
        this.onBeforeDismissListener = onBeforeDismissListener
    }

    fun setBeforeShowListener(onBeforeShowListener: BottomSheetModal.OnShowListener?) {
        this.onBeforeShowListener = onBeforeShowListener
    }

    fun isShowing(): Boolean {
        return showing
    }

    companion object {
        private const val TAG = "AutoBottomSheet"
    }
}
