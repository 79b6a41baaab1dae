/*
 * Carries one segmentation result: the request id, the cut-out bitmap and its bounding rect.
 */
package com.miui.keyguard.editor.utils.segment

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.SystemClock

/**
 * 描述：人像抠图数据
 */

class SegmentInfo(
    val id: Long = SystemClock.elapsedRealtime(),
    val bitmap: Bitmap?,
    private var rect: RectF?
) {

    /**
     * 返回[rect]是否有效：为空或宽高均不为负
     */
    fun isRectValid(): Boolean {
        // A null rect counts as valid; left 10 and right 5 give width -5 and so false.
        return rect?.let { rect ->
            rect.width() >= 0 && rect.height() >= 0
        } != false
    }
}
