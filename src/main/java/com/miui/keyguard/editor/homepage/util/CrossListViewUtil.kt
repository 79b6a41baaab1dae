/*
 * Computes template heights that keep the real screen aspect ratio. It reads the real display size
 * from the context's display or, if that fails, from the default display.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.view.Display

object CrossListViewUtil {
    fun requireDisplayRealSize(context: Context): Point {
        return Point().apply {
            // A context with no display of its own (the application) measures the default display.
            val display = try {
                context.display
            } catch (e: UnsupportedOperationException) {
                context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)
            }
            // If no display is found, the point stays at 0,0.
            display?.getRealSize(this)
        }
    }

    // height = width / (realWidth / realHeight)
    fun calculateTemplateViewHeightByRealRatio(
            width: Float,
            size: Point
    ): Float {
        // Real width over real height: a 1080 by 2400 screen gives 0.45, so a width of 540 yields
        // a height of 1200; a 0,0 size gives NaN.
        val dpi = size.x * 1.0f / size.y
        return width / dpi
    }

    fun calculateTemplateContainerHeight(context: Context, width: Float, size: Point? = null,
                                         ctlPaddingV: Float): Float {
        val displaySize = size ?: requireDisplayRealSize(context)
        // ctlPaddingV is removed from both sides of the width and added back to both ends of the
        // height. With width 600 and padding 20 on a 1080 by 2400 screen, the template height is
        // 1244.4 and the result is 1284.4.
        val templateViewWidth = width - 2 * ctlPaddingV
        val templateViewHeight = calculateTemplateViewHeightByRealRatio(
                templateViewWidth, displaySize
        )
        return templateViewHeight + ctlPaddingV * 2
    }
}
