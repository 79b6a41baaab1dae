/*
 * Scales ViewPager2 pages about their centre by their distance from the current position. The
 * centred page is full size, pages one or more positions away use the minimum scale from
 * SettingsResourceProvider, and pages in between are scaled linearly.
 */
package com.miui.keyguard.editor.settings

import android.view.View

import com.miui.keyguard.editor.view.viewpager2.ViewPager2

class SettingsHorizontalScaleTransformer : ViewPager2.PageTransformer {

    private var pageView: View? = null

    /**
     * The initial value is replaced by the provider's value at the start of every transformPage
     * call.
     */
    private var minScale: Float = 0.9f

    override fun transformPage(page: View, position: Float) {
        minScale = SettingsResourceProvider.provideTemplateScale(page.context)
        // The pivot is reset only when the page differs from the one in the previous call, so a
        // size change of the same page keeps its old pivot.
        if (page != pageView) {
            page.pivotX = (page.width / 2).toFloat()
            page.pivotY = (page.height / 2).toFloat()
            pageView = page
        }
        if (position <= -1.0f || position >= 1.0f) {
            page.scaleX = minScale
            page.scaleY = minScale
        } else {
            // With minScale 0.9, position -0.5 gives 0.9 + 0.1 * 0.5 = 0.95, and position 0.25
            // gives 0.9 + 0.1 * 0.75 = 0.975.
            val scaleFactor = if (position < 0.0f) {
                minScale + (1.0f - minScale) * (position + 1.0f)
            } else {
                minScale + (1.0f - minScale) * (1.0f - position)
            }
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }

}
