/*
 * Builds the root of the browser page in code: a full-size FrameLayout holding a screenshot
 * container with the cross view pager above it.
 */
package com.miui.keyguard.editor.homepage.view.generator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.CrossViewPager

/**
 * The template browser's page: the container the screenshots are drawn in, under the cross view
 * pager of template floors.
 */
class MainFragmentDynamicViewFactoryImpl(private val context: Context) : DynamicViewFactory {
    override fun create(): View = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        clipChildren = false
        addView(FrameLayout(context).apply {
            id = R.id.kg_screenshot_container
            // Starts fully transparent, so it stays invisible until something raises its alpha.
            alpha = 0f
        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Added second, so it draws above the screenshot container and receives touches first.
        addView(CrossViewPager(context).apply {
            id = R.id.kg_viewpager_cross
            performFinishInflated()
        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }
}
