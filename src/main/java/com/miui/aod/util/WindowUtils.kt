/*
 * Reads the window size through miuix and compares or scales two sizes.
 */
package com.miui.aod.util

import android.content.Context
import android.graphics.Point
import android.graphics.PointF

object WindowUtils {
    fun getWidthPixel(ctx: Context): Int {
        return getWindowSize(ctx).x
    }

    fun getWindowSize(ctx: Context): Point {
        return miuix.core.util.WindowUtils.getWindowSize(ctx)
    }

    fun windowEquals(original: Point, current: Point): Boolean {
        return original == current
    }

    /**
     * Gives the ratio of current to original on each axis; for example, 1080x2400 to 540x1200
     * yields 0.5, 0.5. A zero original axis yields infinity or NaN.
     */
    fun scale(original: Point, current: Point): PointF {
        return PointF(
            current.x.toFloat() / original.x,
            current.y.toFloat() / original.y
        )
    }
}
