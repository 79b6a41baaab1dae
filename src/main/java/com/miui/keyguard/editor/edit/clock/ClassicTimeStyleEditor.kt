/*
 * Builds the dialog content for editing a classic clock's font: a vertically scrolling column
 * inside a spring-back layout. The init block creates the scroll view and the spring-back layout
 * and links them, but the column is only filled on the first call to createDialogView, which keeps
 * returning the same view afterwards. The column stacks an optional tappable component header, a
 * font title, the FontEditor's view and the inherited font filter view, in that order.
 */
package com.miui.keyguard.editor.edit.clock

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.base.FontEditor
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.style.ViewStyleEditor
import com.miui.keyguard.editor.utils.ViewUtil

import miuix.core.widget.NestedScrollView
import miuix.springback.view.SpringBackLayout

/**
 * Only selectedStyle, isPlusMaxTemplate and clockWeight are kept as fields, because
 * createDialogView forwards them to FontEditor; the other arguments go straight to
 * ViewStyleEditor.
 */
class ClassicTimeStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    private val selectedStyle: Int,
    private val isPlusMaxTemplate: Boolean,
    private val clockWeight: Int,
    callback: FontStyleEditCallback?
) : ViewStyleEditor(selectedStyle, templateView, editCallback, false, callback) {

    private val clockFontContainer: SpringBackLayout
    private val nestedScrollView: NestedScrollView

    init {
        nestedScrollView = NestedScrollView(context)

        clockFontContainer = SpringBackLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // vertical scrolling
            setScrollOrientation(2)
            // The scroll view is registered as the spring-back target here but only becomes this
            // layout's child in createDialogView.
            setTarget(nestedScrollView)
        }

        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
    }

    fun createDialogView(): View {
        // Guard so repeated calls reuse the built hierarchy; without it each call would add
        // another scroll view and create a new FontEditor.
        if (clockFontContainer.childCount == 0) {
            nestedScrollView.id = R.id.kg_editor_dialog_classic_scroll_view
            nestedScrollView.isVerticalScrollBarEnabled = false
            nestedScrollView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val singleSelectLayouts = LinearLayout(nestedScrollView.context).apply {
                orientation = LinearLayout.VERTICAL
                getComponentView()?.let {
                    addView(it)
                    // The lookup runs on the column after addView, so it finds the view inside the
                    // inflated header; tapping it reports onEdited(113, 0) to the edit callback.
                    findViewById<View>(R.id.dialog_component_content_container).setOnClickListener {
                        editCallback.onEdited(113, 0)
                    }
                }
                val textView = TextView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = resources.getDimensionPixelSize(R.dimen.kg_classic_dialog_font_title_margin_top)
                        marginStart = resources.getDimensionPixelSize(R.dimen.kg_editor_margin_right)
                    }
                    text = context.getString(R.string.kg_title_font_name)
                    setTextColor(context.getColor(R.color.kg_filter_font_effect_title_color))
                    textSize = 14f
                    typeface = Typeface.create(context.getString(R.string.miuix_font_weight_subtitle), Typeface.NORMAL)
                }
                addView(textView)
                // This local container shadows the inherited one used in init; only the
                // FontEditor's view is kept, given a top margin, and the editor object itself is
                // not stored.
                val container = FontEditor(
                    templateView,
                    selectedStyle,
                    editCallback,
                    isPlusMaxTemplate,
                    clockWeight,
                    fontStyleEditCallback
                ).container.let {
                    it.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = it.resources.getDimensionPixelSize(R.dimen.kg_editor_margin_top)
                    }
                    it
                }
                addView(container)
                // The filter view gets its bottom margin and the template's custom-font bottom
                // sheet before it is appended as the last child.
                fontFilterView?.let {
                    ViewUtil.setViewMarginBottom(
                        it,
                        it.resources.getDimensionPixelSize(R.dimen.kg_editor_margin_bottom)
                    )
                    it.setCustomColorBottomSheet(baseTemplateView.getCustomFontBottomSheet())
                }
                addView(fontFilterView)
            }
            // Nesting order: the column goes inside the scroll view, and the scroll view inside
            // the spring-back layout that already targets it.
            nestedScrollView.addView(singleSelectLayouts)
            clockFontContainer.addView(nestedScrollView)
        }
        return clockFontContainer
    }

    /**
     * Returns null for the plus-max template, so that layout gets no header and no click handler.
     * Otherwise it inflates the header with no parent, so the layout attributes on its root are
     * not applied.
     */
    private fun getComponentView(): View? {
        return when (isPlusMaxTemplate) {
            true -> null
            false -> LayoutInflater.from(context)
                .inflate(R.layout.kg_class_dialog_component_content_title, null)
        }
    }
}
