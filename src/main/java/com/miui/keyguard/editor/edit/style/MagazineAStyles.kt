/*
 * Parallel lists for the MagazineA style selector, exposed to Java through MagazineAStyleEditorKt.
 */
@file:JvmName("MagazineAStyleEditorKt")

package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R

/**
 * Selector order of the MagazineA style ids: the clock aligned left (1), centred (2) and right
 * (3); the editor pins style 1 to the left and style 3 to the right. The drawable and name lists
 * are read by the same position.
 */
val MAGAZINE_A_STYLE_LIST = listOf(
    1,
    2,
    3,
)

/**
 * Left, centre and right icons, in style-id order. A style added to MAGAZINE_A_STYLE_LIST needs an
 * entry here and in the names list, or reading it by position throws.
 */
val MAGAZINE_A_STYLE_ALIGN_DRAWABLE_LIST = listOf(
    R.drawable.kg_ic_align_left,
    R.drawable.kg_ic_align_center,
    R.drawable.kg_ic_align_right,
)

val MAGAZINE_A_STYLE_NAMES = listOf(
    R.string.kg_magazine_a_clock_type_align_left,
    R.string.kg_magazine_a_clock_type_align_center,
    R.string.kg_magazine_a_clock_type_align_right,
)
