/*
 * Holds the Eastern Art A style values and their label strings, paired index for index.
 */
@file:JvmName("EasternArtAStyleEditorKt")

package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R

val EASTERN_ART_A_STYLE_LIST = listOf(
    1,
    2
)

val EASTERN_ART_A_STYLE_NAME = listOf(
    R.string.kg_easternart_c_clock_type_handwritten_fonts,
    R.string.kg_oversize_clock_type_serif_font
);
