/*
 * Wraps an ImageSegmentManager call as a Supplier of SegmentInfo. It mirrors SegmentNewTask but
 * reads no rect from the result.
 */
package com.miui.keyguard.editor.utils.segment

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log

import com.xiaomi.aicr.vision.VisionAttribute
import com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager
import com.xiaomi.aicr.vision.imagesegment.SegmentResult

import java.util.function.Supplier

/**
 * 描述：人像抠图任务
 * @param id id，用于区分不同任务
 */
internal class SegmentTask(
    private val segmentManager: ImageSegmentManager?,
    private val bitmap: Bitmap,
    private val id: Long
) :Supplier<SegmentInfo> {

    /**
     * 执行人像抠图任务，该方法不应该在主线程中执行
     */
    override fun get(): SegmentInfo {
        Log.i("ImageSegmentHandler", "start segment")
        val segmentResult = segmentManager?.segment(bitmap, VisionAttribute(false, true))
            ?.let { processSegmentResult(it) }
        Log.i("ImageSegmentHandler", "end segment segmentResult?.bitmap: ${segmentResult?.bitmap}")
        // A null manager, a null result or missing bitmaps give an empty SegmentInfo with the
        // request id.
        return segmentResult ?: SegmentInfo(id, null, null)
    }

    /**
     * 处理[segmentResult]，将其转化为[SegmentInfo]
     */
    private fun processSegmentResult(segmentResult: SegmentResult): SegmentInfo? {
        val bitmaps = segmentResult.bitmaps ?: run {
            Log.e("ImageSegmentHandler", "segmentResult is null")
            return null
        }
        if (bitmaps.isEmpty()) {
            Log.e("ImageSegmentHandler", "segmentResult is empty")
            return null
        }
        // The rect is always the empty 0,0,0,0 one, so isRectValid reports true for these results.
        val rect: RectF = RectF()
        // Only the first element is taken and cast to Bitmap.
        return SegmentInfo(id, bitmaps.first() as Bitmap, rect)
    }
}
