/*
 * Classifies a template source code: -2 is preset, -1 is current, any positive value is history,
 * and zero matches none.
 */
package com.miui.keyguard.editor.utils

object TemplateSource {
    fun isFromPresetTemplate(sourceCode: Long): Boolean {
        return sourceCode == -2L
    }

    fun isFromHistoryTemplate(sourceCode: Long): Boolean {
        return sourceCode > 0
    }

    fun isFromCurrentTemplate(sourceCode: Long): Boolean {
        return sourceCode == -1L
    }
}
