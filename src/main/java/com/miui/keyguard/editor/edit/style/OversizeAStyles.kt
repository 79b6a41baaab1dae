/*
 * Parallel lists for the OversizeA style selector, exposed to Java through OversizeAStyleEditorKt.
 */
@file:JvmName("OversizeAStyleEditorKt")

package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R

/**
 * Selector order of the OversizeA style ids, as OversizeAPreviewView draws them: 0 keeps its
 * default (filled hours over plain minutes), 1 fills both rows, 2 draws both rows plain.
 * OVERSIZE_A_STYLE_NAMES is read by the same position.
 */
val OVERSIZE_A_STYLE_LIST = listOf(
    0,
    1,
    2,
)

/**
 * Mixed, filled and plain names, in the order of ids 0, 1 and 2, so both lists must keep the same
 * length.
 */
val OVERSIZE_A_STYLE_NAMES = listOf(
    R.string.kg_oversize_a_clock_type_mixed,
    R.string.kg_oversize_a_clock_type_filled,
    R.string.kg_oversize_a_clock_type_plain,
)
