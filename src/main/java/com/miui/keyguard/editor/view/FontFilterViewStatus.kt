/*
 * Animation state shared by the font filter view and its adapters; colorLightAnimStatus counts
 * running lightness animations.
 */
package com.miui.keyguard.editor.view

data class FontFilterViewStatus(
    var colorLightAnimStatus: Int = 0,
    var hslContainerAnimStatus: Boolean = false,
    var colorViewPagerAnimStatus: Boolean = false,
    var filterTypeListAnimStatus: Boolean = false
)
