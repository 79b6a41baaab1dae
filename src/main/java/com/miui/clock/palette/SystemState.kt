/*
 * Immutable snapshot of four system display flags, of which only advancedVisualEnabled is publicly
 * readable.
 */
package com.miui.clock.palette

data class SystemState(
    val advancedVisualEnabled: Boolean,
    private val highContrastEnabled: Boolean,
    private val powerSavingEnabled: Boolean,
    private val advancedVisualEnabled3: Boolean
)
