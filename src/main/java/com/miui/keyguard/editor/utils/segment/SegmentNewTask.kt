/*
 * Wraps a SegmentAbility call as a Supplier of SegmentInfo. It turns the engine's result into its
 * first bitmap and a bounding rect, and returns an empty SegmentInfo carrying the id whenever
 * nothing usable comes back.
 */
package com.miui.keyguard.editor.utils.segment

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log

import com.xiaomi.taiyi.api.segment.SegmentAbility
import com.xiaomi.taiyi.segment.data.SegmentResult

import java.util.function.Supplier

/**
 * 描述：人像抠图任务
 * @param id id，用于区分不同任务
 */
internal class SegmentNewTask(
    private val segmentAbility: SegmentAbility?,
    private val bitmap: Bitmap,
    private val id: Long
) :Supplier<SegmentInfo> {

    /**
     * 执行人像抠图任务，该方法不应该在主线程中执行
     */
    override fun get(): SegmentInfo {
        Log.i("ImageSegmentHandler", "start segment")
        val segmentResult = segmentAbility?.segment(bitmap,false,true)?.let { processSegmentResult(it) }
        Log.i("ImageSegmentHandler", "end segment segmentResult?.bitmap: ${segmentResult?.bitmap}")
        // A null ability, a null engine result or no bitmaps all lead to the empty result.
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
        // Stays all zero when no usable rect arrives, which isRectValid still accepts.
        val rect = RectF()
        if (bitmaps.isEmpty()) {
            Log.e("ImageSegmentHandler", "segmentResult is empty")
            return null
        }
        if (segmentResult.rects.isNotEmpty()) {
            val rectArray = segmentResult.rects.first()
            Log.d("ImageSegmentHandler", "rectArray=${rectArray.contentToString()}")
            if (rectArray.size >= 4) {
                val startX = rectArray[0]
                val startY = rectArray[1]
                val width = rectArray[2]
                val height = rectArray[3]
                // The array is read as x, y, width, height; [10, 20, 100, 50] becomes left 10, top
                // 20, right 110, bottom 70.
                rect.set(startX, startY, startX + width, startY + height)
            }
        } else {
            Log.e("ImageSegmentHandler", "segment rect is empty")
        }
        // Only the first bitmap and the first rect array are used.
        return SegmentInfo(id, bitmaps.first(), rect)
    }
}
