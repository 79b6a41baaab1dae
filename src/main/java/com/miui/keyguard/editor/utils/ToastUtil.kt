/*
 * Shows toasts, dropping a repeat of the same text within two seconds. Every public overload
 * funnels into the private showText, which keeps the last text, time and toast in object state.
 * The toast is reused, and can be cancelled by dismiss, only when mCancelable is true.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.widget.Toast
import com.miui.keyguard.editor.EditorApplicationProxy
import java.lang.ref.WeakReference

object ToastUtil {
    private var mLastToastCharSequence: CharSequence? = null
    private var mLastToastTime: Long = 0
    private var mToastReference: WeakReference<Toast>? = null

    fun showText(context: Context, resId: Int) {
        showText(context, context.resources.getString(resId), Toast.LENGTH_SHORT)
    }

    fun showText(context: Context, text: String) {
        showText(context, text, Toast.LENGTH_SHORT)
    }

    fun showText(resId: Int, duration: Int) {
        showText(EditorApplicationProxy.getApplication(), EditorApplicationProxy.getApplication().resources.getString(resId), duration)
    }

    private val mCancelable by lazy { DeviceUtil.isFlip() }

    private fun showText(context: Context, text: CharSequence, duration: Int) {
        val curTime = System.currentTimeMillis()
        // For example, the same text at 1000 ms and then at 2500 ms gives a gap of 1500, so the
        // second call is dropped. A negative gap, from a clock set back, lets the text show. The
        // time is updated only when a toast is actually shown.
        val time: Long = curTime - mLastToastTime
        //防止极短时间内显示相同文字
        if ( text == mLastToastCharSequence && time <= 2_000L && time >= 0L ) return
        mLastToastCharSequence = text
        mLastToastTime = curTime

        // A reused toast keeps the duration it was created with. Because the reference is weak,
        // the toast may be collected, and then a new one is made.
        var toast : Toast? = if (mCancelable) mToastReference?.get() else null
        toast?.setText(text)
        if ( toast == null ) toast = Toast.makeText(context, text, duration)
        mToastReference = WeakReference(toast)
        toast.show()
    }

    fun dismiss() {
        if (!mCancelable) return
        mToastReference?.get()?.cancel()
    }
}
