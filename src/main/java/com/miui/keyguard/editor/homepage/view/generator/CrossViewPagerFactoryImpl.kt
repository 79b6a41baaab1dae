/*
 * Builds the cross view pager's content in code: a SpringLayout that fills its parent and holds
 * one full-size DampViewPager2 set to vertical paging. Both views turn off clipping of children
 * and of padding, so content may draw outside the pager's bounds. Callers find the parts by the
 * kg_spring_layout and kg_viewpager_vertical IDs.
 */
package com.miui.keyguard.editor.homepage.view.generator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.SpringLayout
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

/**
 * The cross view pager's content: a spring layout around the vertical pager of floors.
 */
class CrossViewPagerFactoryImpl(private val context: Context) : DynamicViewFactory {
    override fun create(): View = SpringLayout(context).apply {
        id = R.id.kg_spring_layout
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        clipChildren = false
        // With clipToPadding false, content also draws in the padding area.
        clipToPadding = false
        addView(DampViewPager2(context).apply {
            id = R.id.kg_viewpager_vertical
            orientation = ViewPager2.ORIENTATION_VERTICAL
            clipChildren = false
            clipToPadding = false
        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }
}
