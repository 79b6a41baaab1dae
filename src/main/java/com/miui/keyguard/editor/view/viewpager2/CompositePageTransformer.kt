/*
 * Lets a pager hold one page transformer that passes each call on, unchanged, to a list of
 * transformers.
 */
package com.miui.keyguard.editor.view.viewpager2

import android.view.View

/**
 * Applies several page transformers, in the order they were added.
 */
class CompositePageTransformer : ViewPager2.PageTransformer {
    private val transformers = ArrayList<ViewPager2.PageTransformer>()

    /**
     * Adding the same transformer twice makes it run twice per page; removing it drops the first
     * occurrence.
     */
    fun addTransformer(transformer: ViewPager2.PageTransformer) {
        transformers.add(transformer)
    }

    fun removeTransformer(transformer: ViewPager2.PageTransformer) {
        transformers.remove(transformer)
    }

    override fun transformPage(page: View, position: Float) {
        for (transformer in transformers) {
            transformer.transformPage(page, position)
        }
    }
}
