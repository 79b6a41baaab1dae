/*
 * Makes its child controls unusable while high-contrast text is enabled. The setting is read once
 * at construction, the container's enabled alpha is set through ViewUtil, and a click on the
 * container shows a tip toast.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.LinearLayout

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.ViewUtil

/**
 *  开启高对比度文字时，拦截子视图的触摸，点击时弹出提示。
 */
class HighTextContrastCompatContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val isHighTextContrast = DeviceUtil.isHighTextContrastEnabled(context)

    init {
        Log.i("Keyguard-Editor-HighTextContrastCompatContainer", "isHighTextContrast: $isHighTextContrast")
        if (isHighTextContrast) {
            setOnClickListener {
                ToastUtil.showText(context, R.string.kg_color_editor_high_text_contrast_tips)
            }
        }
        ViewUtil.setEnabledAlpha(this, !isHighTextContrast)
    }

    /**
     * Returning true sends every touch to this container's own handling, so children never receive
     * it and the click listener set in init runs instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isHighTextContrast
    }
}
