/*
 * Two-page pager adapter for an editor dialog, filled with content views from
 * PagerContentController. Each page is an empty, full-size FrameLayout, and the view type chosen
 * by position decides which content is added on bind. Page 0 shows the clock template editor when
 * isClockEditor is true and the signature editor otherwise. Page 1 always shows the font editor.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.edit.style.PagerContentController

class EditorDialogViewPagerAdapter(private val isClockEditor: Boolean, private val contentSetter: PagerContentController) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View-type ids returned by getItemViewType and switched on in onBindViewHolder.
         */
        const val SIMPLE_TEMPLATE_EDIT_DATA = 0
        const val SIGNATURE_EDIT_DATA = 1
        const val FONT_EDIT_DATA = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val container = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return EditorDialogPagerViewHolder(container)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds every item as a FrameLayout.
        val container = holder.itemView as FrameLayout
        when (holder.itemViewType) {
            SIMPLE_TEMPLATE_EDIT_DATA -> {
                container.addView(contentSetter.loadClockTemplateEditorContent())
            }

            SIGNATURE_EDIT_DATA -> {
                val signatureEditorContent =
                    contentSetter.loadSignatureEditorContent()
                container.addView(signatureEditorContent)
            }

            FONT_EDIT_DATA -> {
                // The container is cleared first, and it stays empty when the controller returns
                // no font content.
                container.removeAllViews()
                val fontEditorContent =
                    contentSetter.loadFontEditorContent() ?: return
                val parent: ViewParent? = fontEditorContent.parent
                // A view can have only one parent, so the font content is detached from its
                // previous parent before it is added. The check needs that parent to still have
                // children.
                val isChangedParentView = parent is ViewGroup && parent.childCount != 0
                if (isChangedParentView) {
                    (fontEditorContent.parent as ViewGroup).run { removeView(fontEditorContent) }
                }
                container.addView(fontEditorContent)
            }
        }
    }

    override fun getItemCount(): Int {
        // Fixed at two pages, matching the two positions that getItemViewType tells apart.
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a clock editor gives types 0 and 2 for positions 0 and 1, and any other editor
        // gives 1 and 2.
        val isFirstViewPos = position == 0
        return if (isFirstViewPos) {
            if (isClockEditor) {
                SIMPLE_TEMPLATE_EDIT_DATA
            } else {
                SIGNATURE_EDIT_DATA
            }
        } else {
            FONT_EDIT_DATA
        }
    }
}
