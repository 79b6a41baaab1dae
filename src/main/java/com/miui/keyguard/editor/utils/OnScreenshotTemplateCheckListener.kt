package com.miui.keyguard.editor.utils

/**
 * Suspend callback that gets the hierarchy map at the end of a check.
 */
interface OnScreenshotTemplateCheckListener {
    suspend fun onHierarchyCheckEnd(result: Map<String, Boolean>)
}
