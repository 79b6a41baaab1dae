package com.miui.keyguard.editor.utils

import android.util.DisplayMetrics
import com.miui.keyguard.editor.EditorApplicationProxy

object DensityUtils {

    private var mDisplayMetrics: DisplayMetrics? = null

    /**
     * Metrics are read from the application resources on first use and reused afterwards.
     */
    fun getDefaultDisplayMetrics(): DisplayMetrics? {
        if (null == mDisplayMetrics) {
            mDisplayMetrics = EditorApplicationProxy.getApplication().resources.displayMetrics
        }
        return mDisplayMetrics
    }

    /**
     * @param dpValue The value in dip to be converted to pixel.
     * @return result The value of pixel
     */
    @JvmStatic
    fun dp2Px(dpValue: Int): Int {
        val defaultDisplayMetrics = getDefaultDisplayMetrics()
        // Adding 0.5 rounds positive results. For example, 10dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28. Without metrics, the dp value is returned unchanged.
        return if (null != defaultDisplayMetrics) (dpValue * defaultDisplayMetrics.density + 0.5).toInt() else dpValue
    }
}
