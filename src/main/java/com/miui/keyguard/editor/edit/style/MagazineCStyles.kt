/*
 * Holds the magazine C style values and their name resources, paired by index. JvmName sets the
 * class name under which Java code sees them.
 */
@file:JvmName("MagazineCStyleEditorKt")

package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R

val MAGAZINE_C_STYLE_LIST = listOf(
    7,
    6,
    8,
    5,
    9,
)

val MAGAZINE_C_STYLE_NAMES = listOf(
    R.string.kg_magazine_c_clock_type_extra_bold,
    R.string.kg_magazine_c_clock_type_bold_stroke_combinatio,
    R.string.kg_magazine_c_clock_type_stroke,
    R.string.kg_magazine_c_clock_type_three_lines_bold,
    R.string.kg_magazine_c_clock_type_extra_bold,
)
