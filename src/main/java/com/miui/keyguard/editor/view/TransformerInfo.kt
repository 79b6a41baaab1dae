package com.miui.keyguard.editor.view

/**
 * Only titleRes lacks a default, so callers must pass it, even null.
 */
data class TransformerInfo(
    val titleRes: Int?,
    val descriptionRes: Int? = null,
    val currentPositionInfo: TransformerPositionInfo? = null,
    val leftPositionInfo: TransformerPositionInfo? = null,
    val rightPositionInfo: TransformerPositionInfo? = null,
    val bottomPositionInfo: TransformerPositionInfo? = null
)
