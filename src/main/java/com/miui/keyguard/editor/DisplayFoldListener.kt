/*
 * Listens for display fold changes and, only on flip devices when the display folds, dismisses any
 * toast and finishes the editor activity.
 */
package com.miui.keyguard.editor

import android.view.IDisplayFoldListener

import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ToastUtil

import java.lang.ref.WeakReference

internal class DisplayFoldListener(private val weakEditorActivity: WeakReference<EditorActivity>) :
    IDisplayFoldListener.Stub() {
    override fun onDisplayFoldChanged(displayId: Int, folded: Boolean) {
        if (DeviceUtil.isFlip() && folded) {
            ToastUtil.dismiss()
            // The weak reference may be cleared; then only the toast is dismissed.
            val activity = weakEditorActivity.get()
            activity?.finishActivity()
        }
    }
}
