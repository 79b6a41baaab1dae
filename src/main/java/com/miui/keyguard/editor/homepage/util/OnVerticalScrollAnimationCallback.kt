package com.miui.keyguard.editor.homepage.util

/**
 * Scroll states sent by the controllers are 1 and 2; 3 comes after the fade-in settles.
 */
interface OnVerticalScrollAnimationCallback {
    /**
     * Called when the scroll state changes.
     */
    fun onVerticalScrollStateChanged(scrollState: Int)

    fun onPageZIndexChanged(zIndex: Float)
}
