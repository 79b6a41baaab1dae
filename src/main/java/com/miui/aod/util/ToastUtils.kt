/*
 * Shows at most one toast at a time per instance: showToast does nothing while a toast is shown or
 * when the text is empty. A single Toast.Callback, created on first use, sets the busy flag when
 * the toast appears and clears it when the toast hides.
 */
package com.miui.aod.util

import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference

class ToastUtils {

    private var currentToast: WeakReference<Toast>? = null
    private var isShowing: Boolean = false
    private var callBack: Toast.Callback? = null
    fun showToast(context: Context, toast: String, duration: Int) {
        if (!isShowing && toast.isNotEmpty()) {
            if (callBack == null) {
                callBack = object : Toast.Callback() {
                    override fun onToastHidden() {
                        super.onToastHidden()
                        isShowing = false
                        currentToast = null
                    }

                    override fun onToastShown() {
                        super.onToastShown()
                        isShowing = true
                    }
                }
            }
            callBack?.let { cb ->
                currentToast?.get()?.removeCallback(cb)
                val t: Toast = android.widget.Toast.makeText(context, toast, duration)
                t.addCallback(cb)
                t.show()
                currentToast = WeakReference(t)
            }
        }
    }

    fun cancelToast() {
        callBack?.let { cb ->
            currentToast?.get()?.removeCallback(cb)
        }
        currentToast?.get()?.cancel()
        currentToast = null
    }
}
