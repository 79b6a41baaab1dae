/*
 * Looks up two framework setters by reflection on first use and exposes them as extension
 * functions that call them when they are found. A failed lookup is logged once and cached as null
 * by lazy, so later calls do nothing and the lookup is not retried. Failures during invocation are
 * also caught.
 */
package com.miui.aod.util

import android.graphics.drawable.AnimatedVectorDrawable
import android.util.Log
import android.widget.TextView

object FrameworkReflectUtils {
    private const val TAG = "FrameworkReflectUtils"

    private val ignoreAnimationScaleMethod by lazy {
        try {
            // Boolean::class.java is the primitive boolean class, so this matches a setter that
            // takes a primitive boolean parameter.
            AnimatedVectorDrawable::class.java.getMethod(
                "setIgnoreAnimationScale",
                Boolean::class.java
            )
        } catch (e: Throwable) {
            Log.e(TAG, "get setIgnoreAnimationScale method failed.", e)
            null
        }
    }

    private val textViewUseBoundsForWidthMethod by lazy {
        try {
            TextView::class.java.getMethod("setUseBoundsForWidth", Boolean::class.java)
        } catch (e: Throwable) {
            Log.w(TAG, "get setUseBoundsForWidth method failed.", e)
            null
        }
    }

    @JvmStatic
    fun AnimatedVectorDrawable.setIgnoreAnimationScale(ignore: Boolean) {
        try {
            ignoreAnimationScaleMethod?.invoke(this, ignore)
        } catch (e: Throwable) {
            Log.e(TAG, "calling setIgnoreAnimationScale failed.", e)
        }
    }

    @JvmStatic
    fun TextView.setUseBoundsForWidthCompat(value: Boolean) {
        try {
            textViewUseBoundsForWidthMethod?.invoke(this, value)
        } catch (ignore: Throwable) {
        }
    }
}
