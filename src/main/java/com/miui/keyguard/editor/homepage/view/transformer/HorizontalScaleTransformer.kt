/*
 * Scales each page by its distance from the centre, pivoting on the page centre. A page at
 * position 0 is full size, pages at or beyond one position away shrink to the resource-provided
 * minimum scale, and the scale changes linearly in between.
 */
package com.miui.keyguard.editor.homepage.view.transformer

import android.content.Context
import android.view.View
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

class HorizontalScaleTransformer(context: Context) : ViewPager2.PageTransformer {
    private var pageView: View? = null
    private val minScale: Float = ResourcesProvider.provideMinScaleForNeighboringItem(context)

    override fun transformPage(page: View, position: Float) {
        if (page != pageView) {
            page.pivotX = (page.width / 2).toFloat()
            page.pivotY = (page.height / 2).toFloat()
            pageView = page
        }
        if (position <= -1 || position >= 1) {
            page.scaleX = minScale
            page.scaleY = minScale
        } else if (position < 0) {
            // Worked example: with minScale 0.8, position -0.5 gives 0.8 + 0.5 * 0.2 = 0.9.
            val scaleFactor = minScale + (1 + position) * (1 - minScale)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        } else {
            val scaleFactor = minScale + (1 - position) * (1 - minScale)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }
}
