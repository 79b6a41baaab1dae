/*
 * Declares optional hooks for page selection, scroll state, scroll offsets and flings, each
 * defaulting to doing nothing.
 */
package com.miui.keyguard.editor.homepage.view.viewpager

interface ScrollCallback {
    fun onPageSelectChanged(position: Int) {

    }

    fun onPageScrollStateChanged(state: Int) {

    }

    fun onPageScrolled(position: Int, positionOffset: Int, offsetX: Int) {

    }

    fun onFling(velocityX: Int, velocityY: Int) {

    }
}
