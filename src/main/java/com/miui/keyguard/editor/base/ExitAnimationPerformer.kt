/*
 * Declares one exit-animation entry point that takes a direction flag plus an optional callback
 * and performer, both defaulting to null.
 */
package com.miui.keyguard.editor.base

import com.miui.keyguard.editor.edit.base.TemplateApplier

interface ExitAnimationPerformer {
    fun startExitTransformerAnimation(
        direction: Boolean,
        applyCallback: TemplateApplier.ApplyCallback? = null,
        targetViewProvider: ExitAnimationPerformer? = null
    )
}
