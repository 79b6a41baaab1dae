/*
 * Keeps video playback, the page indicator and the dialog button in step with a ViewPager2
 * guidance pager. Holders are looked up by adapter position in the given RecyclerView, so only
 * pages that are currently laid out can be played or stopped. selectedPosition stays -1 until the
 * first page is selected. After that, dragging stops the selected page's video and settling to
 * idle plays it again. Each selection moves the indicator highlight and relabels the positive
 * button.
 */
package com.miui.keyguard.editor.guidance

import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import miuix.appcompat.app.AlertDialog

class GuidancePagerListener(
    private val tag: String,
    private val recyclerView: RecyclerView,
    private val guidanceDialog: AlertDialog,
    private val indicator: LinearLayoutCompat
) : ViewPager2.OnPageChangeCallback() {

    private var pagerLastIndex = 0
    /**
     * -1 means no page has been selected yet.
     */
    private var selectedPosition = -1

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (selectedPosition != -1) {
            when (state) {
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    findViewHolder(selectedPosition)?.let { viewHolder ->
                        viewHolder.stop()
                    }
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    Log.i(tag, "onPageScrollStateChanged selectedPosition $selectedPosition")
                    findViewHolder(selectedPosition)?.let { viewHolder ->
                        viewHolder.play()
                    }
                }
            }
        }
    }

    private fun findViewHolder(position: Int): GuidanceViewHolder? {
        return recyclerView.findViewHolderForAdapterPosition(position) as? GuidanceViewHolder
    }

    override fun onPageSelected(position: Int) {
        if (selectedPosition == -1) {
            findViewHolder(position)?.let { viewHolder ->
                viewHolder.play()
            }
        } else {
            // The indicator needs one child per page position, because children are fetched by the
            // same index.
            val lastSelectedIndicator = indicator.getChildAt(selectedPosition)
            lastSelectedIndicator.isSelected = false
            findViewHolder(selectedPosition)?.let { viewHolder ->
                viewHolder.stop()
            }
        }
        indicator.getChildAt(position).isSelected = true
        // Last page index: 3 items give 2, so pages 0 and 1 show the next-step text and page 2
        // shows the start text. With no adapter it is 0.
        pagerLastIndex = (recyclerView.adapter?.itemCount ?: 1) - 1
        guidanceDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setText(
                if (position < pagerLastIndex) {
                    R.string.kg_guidance_dialog_positive_button_text_next_step
                } else {
                    R.string.kg_guidance_dialog_positive_button_text_start
                }
            )

        selectedPosition = position
    }
}
