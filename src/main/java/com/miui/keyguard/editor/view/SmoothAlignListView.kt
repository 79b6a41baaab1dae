/*
 * Scrolls a horizontal list so that one item lands at a computed spot. For a FilterTitleAdapter,
 * smoothCenter centers the item. For a FilterIconAdapter, smoothAlign lines the item up with an
 * edit region. Both methods measure from the near edge of the first fully visible item and add the
 * adapter's item widths to reach the target. They then clamp the offset against the content before
 * or after that item, and flip signs when the layout is RTL. Listeners queued with
 * addScrolledListener are used up one at a time, only by smoothCenter calls that get past the
 * adapter check.
 */
package com.miui.keyguard.editor.view

import com.miui.keyguard.editor.utils.DeviceUtil
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.adapter.FilterIconAdapter
import com.miui.keyguard.editor.homepage.view.adapter.FilterTitleAdapter
import com.miui.keyguard.editor.utils.ViewUtil
import java.util.LinkedList
import kotlin.math.absoluteValue
import miuix.recyclerview.widget.RecyclerView

private const val TAG = "SmoothAlignListView"
/**
 * Values for smoothAlign's alignMode; any other value falls back to center alignment.
 */
const val ALIGN_CENTER = 0
const val ALIGN_LEFT = 1
const val ALIGN_RIGHT = 2

class SmoothAlignListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.smoothAlignListViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * One-shot callbacks in FIFO order. Each one receives the target item's resulting start offset
     * and its measured length, then is dropped.
     */
    private val scrolledListenerOnce = LinkedList<(Int, Int) -> Unit>()
    val listSelectColor: Int
    val listNormalColor: Int

    //解决title view的paddingStart和paddingEnd不一致的问题
    private val titleItemPaddingDiff = (context.resources.getDimensionPixelSize(
        R.dimen.kg_filter_title_padding_end
    ) - context.resources.getDimensionPixelSize(
        R.dimen.kg_filter_title_padding_start
    )).absoluteValue

    /**
     * Read once at construction, so later RTL changes are not picked up. Every sign flip below
     * depends on this value.
     */
    private val isRtl = DeviceUtil.isRtl(context)

    /**
     * Colors come from the SmoothAlignListView styleable, defaulting to blue and black. The
     * TypedArray is recycled once both are read.
     */
    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SmoothAlignListView, defStyleAttr, 0
        )
        listSelectColor =
            typedArray.getColor(R.styleable.SmoothAlignListView_selectColor, Color.BLUE)
        listNormalColor =
            typedArray.getColor(R.styleable.SmoothAlignListView_normalColor, Color.BLACK)
        typedArray.recycle()
    }

    /**
     * Worked example (LTR, width 1000): firstItem 2 at refStart 10, center 5, title widths of 100
     * for items 2 to 4 and 120 for item 5, no padding difference. Offset is 10-500+300+60=-130.
     * Clamping toward the start allows down to 10-200=-190, so the list scrolls by -130.
     */
    fun smoothCenter(center: Int, isAnimate: Boolean = true) {
        // Returns without scrolling or consuming a listener when the adapter is not a
        // FilterTitleAdapter.
        val adapter = adapter as? FilterTitleAdapter ?: return
        val layoutManager = layoutManager as LinearLayoutManager
        val firstItem = layoutManager.findFirstCompletelyVisibleItemPosition()
        // Falls back to 0 when no view is laid out for firstItem.
        val refStart =
            (if (isRtl) layoutManager.findViewByPosition(firstItem)?.right
            else layoutManager.findViewByPosition(firstItem)?.left) ?: 0
        // Prefers the laid-out width and falls back to the adapter's width. Only the listener sees
        // this value.
        val centerLength =
            (layoutManager.findViewByPosition(center)?.width
                ?: adapter.getTitleWidth(center)) - titleItemPaddingDiff
        val direction: Int
        val positionIterator: IntProgression
        // The signed sum covers the items between the reference item and the target. When center
        // equals firstItem, the range is empty and the sum is 0.
        if (firstItem < center) {
            direction = if (isRtl) -1 else 1
            positionIterator = firstItem until center
        } else {
            direction = if (isRtl) 1 else -1
            positionIterator = center until firstItem
        }
        val positionOffset = positionIterator.sumOf { adapter.getTitleWidth(it) * direction }
        //Get offset
        val titleLength = adapter.getTitleWidth(center) - titleItemPaddingDiff
        var offset = refStart - width / 2 + positionOffset +
                if (isRtl) -(titleLength / 2) else titleLength / 2
        // isMin is only logged.
        val isMin = offset == 0
        val isMax = if (isRtl) offset > 0 else offset < 0
        val isOutMaxValue = if (isRtl) offset < 0 else offset > 0
        Log.d(
            TAG,
            "theory offset=$offset $isMin $isMax $isOutMaxValue $firstItem $center"
        )
        // Scrolling toward the start can go no further than the content before firstItem, which is
        // the summed widths of items 0 until firstItem plus start padding.
        if (isMax) {
            val startOffset = (0 until firstItem).sumOf { adapter.getTitleWidth(it) }
            val margin = (if (isRtl) paddingStart + startOffset - (width - refStart)
            else refStart - startOffset - paddingStart)
            offset = if (isRtl) {
                offset.coerceAtMost(margin)
            } else {
                offset.coerceAtLeast(margin)
            }
        }
        // Scrolling toward the end is capped by the content from firstItem to the last item plus
        // end padding, and never flips past zero.
        if (isOutMaxValue) {
            val endOffset = (firstItem until adapter.itemCount).sumOf { adapter.getTitleWidth(it) }
            val spaceStart = endOffset - refStart + paddingEnd
            val margin = if (isRtl) -spaceStart.coerceAtLeast(0)
            else (endOffset - (width - refStart) + paddingEnd).coerceAtLeast(0)
            offset = if (isRtl) {
                offset.coerceAtLeast(margin)
            } else {
                offset.coerceAtMost(margin)
            }
        }

        Log.d(
            TAG,
            "final offset=$offset refStart=$refStart $positionOffset $centerLength $center $firstItem"
        )
        // This is the same value passed to scrollToPositionWithOffset in the immediate path.
        scrolledListenerOnce.poll()?.invoke(refStart - offset + positionOffset, centerLength)
        if (isAnimate) {
            smoothScrollBy(offset, 0)
        } else {
            // The immediate path places the center item directly at that offset instead of
            // animating by the clamped distance.
            layoutManager.scrollToPositionWithOffset(center, refStart - offset + positionOffset)
        }
    }

    /**
     * Aligns the icon at index to the region that starts at itemStart and is editWidth wide. Every
     * icon is treated as itemWidth wide, so distances are multiples of it.
     */
    fun smoothAlign(
        index: Int,
        itemStart: Int,
        editWidth: Int,
        alignMode: Int,
        isAnimate: Boolean = true
    ) {
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        val adapter = adapter as? FilterIconAdapter ?: return
        val iconWidth = adapter.itemWidth
        val count = adapter.itemCount
        //Check it is the first or last item
        if (isAnimate) {
            val firstItemPos = layoutManager.findFirstCompletelyVisibleItemPosition()
            val refStart =
                (if (isRtl) layoutManager.findViewByPosition(firstItemPos)?.right
                else layoutManager.findViewByPosition(firstItemPos)?.left) ?: 0
            // Example (LTR, itemWidth 80): firstItemPos 1, index 4 gives (4-1)*80=240. Reversing
            // the positions gives -240.
            val biasOffset = if (firstItemPos < index) ((index - firstItemPos) * iconWidth) * if (isRtl) -1 else 1
            else ((firstItemPos - index) * iconWidth) * if (isRtl) 1 else -1
            //Get offset
            val offset = if (alignMode != ALIGN_CENTER) {
                val targetAlignStart: Int
                val startAlignStart: Int
                // Values other than the three constants are logged and use the midpoints of the
                // icon and the region.
                when (alignMode) {
                    ALIGN_LEFT -> {
                        targetAlignStart = itemStart//左对齐-line.left = lineLabel.start
                        startAlignStart = refStart//View view-left
                    }
                    ALIGN_RIGHT -> {
                        targetAlignStart = itemStart + editWidth//右对齐-line.right = lineLabel.right
                        startAlignStart = refStart + iconWidth//view-right
                    }
                    else -> {
                        Log.d(TAG, "smoothAlign: Wrong align mode, set center")
                        targetAlignStart = itemStart + editWidth / 2
                        startAlignStart = refStart + iconWidth / 2
                    }
                }
                // Example (ALIGN_LEFT): refStart 20, itemStart 50, biasOffset 240 gives
                // 20-50+240=210.
                startAlignStart - targetAlignStart + biasOffset
            } else {
                val targetAlignStart = if (isRtl) {
                    itemStart - editWidth / 2
                } else {
                    itemStart + editWidth / 2
                }
                val startAlignStart = if (isRtl) {
                    refStart - iconWidth / 2
                } else {
                    refStart + iconWidth / 2
                }
                startAlignStart - targetAlignStart + biasOffset
            }
            Log.d(TAG, "smoothAlign: theory offset=$offset")
            // The sign decides which end bounds the scroll. Positive in LTR, or negative in RTL,
            // moves toward the end.
            val isMax = if (isRtl) offset < 0 else offset > 0
            val finalOffset = if (isMax) {
                // Width of the icons from firstItemPos to the end, used to cap the scroll so the
                // list does not run past its last item.
                val startOffset = (count - firstItemPos) * iconWidth
                val margin = if (isRtl) -(startOffset - refStart + paddingEnd)
                else (startOffset - (width - refStart) + paddingEnd)
                if (isRtl) {
                    offset.coerceAtLeast(margin)
                } else {
                    offset.coerceAtMost(margin)
                }
            } else {
                // Width of the icons before firstItemPos, used to stop the scroll before it runs
                // past the first item.
                val endOffset = firstItemPos * iconWidth
                val margin = if (isRtl)
                    endOffset + paddingStart - (width - refStart) else
                    refStart - endOffset - paddingStart
                if (isRtl) {
                    offset.coerceAtMost(margin)
                } else {
                    offset.coerceAtLeast(margin)
                }
            }
            Log.d(
                TAG,
                "smooth align: $finalOffset $index $firstItemPos $refStart $iconWidth " +
                        "$itemStart $editWidth $alignMode $biasOffset "
            )
            smoothScrollBy(finalOffset, 0)
        } else {
            // The offset is where the icon's start edge should sit. Example (ALIGN_RIGHT):
            // itemStart 50, editWidth 200, itemWidth 80 gives 170, so the icon's right edge meets
            // 250.
            val finalOffset = when (alignMode) {
                ALIGN_LEFT -> {//左对齐-line.left = lineLabel.start
                    itemStart
                }
                ALIGN_RIGHT -> {//右对齐-line.right = lineLabel.right
                    itemStart + editWidth - iconWidth
                }
                ALIGN_CENTER -> {
                    (itemStart + editWidth / 2) - iconWidth / 2
                }
                else -> {
                    Log.d(TAG, "align: Wrong align mode, set center")
                    (itemStart + editWidth / 2) - iconWidth / 2
                }
            }
            Log.d("SmoothAlignListView", "align: $finalOffset $index $itemStart $editWidth $alignMode")
            // This path applies no end clamping.
            layoutManager.scrollToPositionWithOffset(index, finalOffset)
        }
    }

    /**
     * Only smoothCenter consumes queued listeners, one per call. smoothAlign leaves them queued.
     */
    fun addScrolledListener(listener: (Int, Int) -> Unit) {
        scrolledListenerOnce.offer(listener)
    }
}
