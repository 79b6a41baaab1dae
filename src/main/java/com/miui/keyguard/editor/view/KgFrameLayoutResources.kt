package com.miui.keyguard.editor.view

import androidx.annotation.DimenRes

/**
 * Holds optional dimension ids for a KgFrame's size and margins. Null keeps the current value, and
 * WRAP_CONTENT or MATCH_PARENT pass through unresolved.
 */
data class KgFrameLayoutResources(
    @DimenRes val widthRes: Int? = null,
    @DimenRes val heightRes: Int? = null,
    @DimenRes val marginStartRes: Int? = null,
    @DimenRes val marginEndRes: Int? = null,
    @DimenRes val marginTopRes: Int? = null,
    @DimenRes val marginBottomRes: Int? = null
)
