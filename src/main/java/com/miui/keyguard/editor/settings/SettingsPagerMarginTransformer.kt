/*
 * Shifts each page of a horizontal pager sideways so the gap between scaled-down neighbours keeps
 * the configured template spacing. transformPage reloads the minimum scale from
 * SettingsResourceProvider and finds the page's BaseViewHolder through the kg_template_holder tag.
 * It finds the enclosing ViewPager2 through the page's parents and stores the pager's first child
 * as the inner RecyclerView. Then it hands the page's layout position to
 * transformPageHorizontally. That method and getViewScaleWidth measure neighbours through the
 * stored RecyclerView, so it must be set before they run.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

class SettingsPagerMarginTransformer(
    private val context: Context
) : ViewPager2.PageTransformer {

    private val _tag = "Keyguard-Editor-SettingsPagerMarginTransformer"

    /**
     * Overwritten on every transform call from provideTemplateScale; 0.9f only holds before the
     * first call.
     */
    private var minScale = 0.9f

    private var recyclerViewInViewPager: RecyclerView? = null

    override fun transformPage(page: View, position: Float) {
        minScale = SettingsResourceProvider.provideTemplateScale(page.context)
        val pageHolder = page.getTag(R.id.kg_template_holder)
        if (pageHolder !is BaseViewHolder<*, *>) {
            Log.w(_tag, "transformPageHorizontally failed: invalid pageHolder.")
            return
        }
        val tContentView = pageHolder.targetContentView ?: return
        val vp2 = requireViewPager(page) ?: return
        // 0: horizontal orientation
        if (vp2.orientation == 0) {
            recyclerViewInViewPager = vp2.getChildAt(0) as RecyclerView
            transformPageHorizontally(page, tContentView, position, pageHolder.layoutPosition)
        }
    }

    private fun transformPageHorizontally(
        page: View,
        targetContentView: View,
        position: Float,
        layoutPosition: Int
    ) {
        val isRTL = DeviceUtil.isRtl(page.context)

        //计算缩小View的宽度，（1- scale）*宽度 /2
        val halfWidthByScale = (targetContentView.width * (1 - minScale) / 2)
        //分割线的宽度
        val diValue = halfWidthByScale -
                SettingsResourceProvider.provideSettingsTemplateSpacing(page.context)

        // Neighbour holders come from the stored RecyclerView and are null when that adapter
        // position has no laid-out holder.
        val rightHolder = recyclerViewInViewPager?.findViewHolderForAdapterPosition(
            layoutPosition + 1
        )
        val leftHolder = recyclerViewInViewPager?.findViewHolderForAdapterPosition(
            layoutPosition - 1
        )

        // Example: content width 1000 and minScale 0.9 give halfWidthByScale 50, and with spacing
        // 20 diValue is 30, so a page at position 1 gets offset 30 and translationX -30 in LTR
        // (+30 in RTL). Only pages more than one slot away also add the shrink of the neighbour on
        // the side toward the centre, signed by the side they are on.
        val leftHorizontalOffset = when {
            position < -1 -> -getViewScaleWidth(layoutPosition + 1, rightHolder)
            position > 1 -> getViewScaleWidth(layoutPosition - 1, leftHolder)
            else -> 0F
        }

        //分割线结合减速度缩放之后总体偏移
        val translationOffset = leftHorizontalOffset + diValue * position
        Log.d(
            _tag,
            "item position: $layoutPosition position: $position" +
                "  adjustPixels:$leftHorizontalOffset translateX:$diValue" +
                "  offset:$translationOffset  right position: ${layoutPosition + 1}"
        )

        //动效直接作用于translationX，带动左右视图运动，实现左右间距
        page.translationX = if (isRTL) translationOffset else -translationOffset
    }

    private fun getViewScaleWidth(neighbourPosition: Int, holder: RecyclerView.ViewHolder?): Float {
        if (neighbourPosition < 0) return 0f
        val targetHolder = holder as? BaseViewHolder<*, *> ?: return 0f
        val targetView = targetHolder.targetContentView ?: return 0f
        // How far the neighbour's content shrank on each side: scaleX 0.9 and width 1000 give 50.
        // A negative position, a holder of another type or a missing content view all give 0.
        return (1 - targetHolder.itemView.scaleX) * targetView.width / 2
    }

    private fun requireViewPager(page: View): ViewPager2? {
        val parent = page.parent
        val parentParent = parent.parent
        return if (parent is RecyclerView && parentParent is ViewPager2) {
            parentParent
        } else null
    }
}
