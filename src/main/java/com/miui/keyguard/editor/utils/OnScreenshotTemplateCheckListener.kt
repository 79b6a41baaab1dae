package com.miui.keyguard.editor.utils

/**
 * Suspend callback that gets the hierarchy map at the end of a check and may return a result or
 * null.
 */
interface OnScreenshotTemplateCheckListener {
    suspend fun onHierarchyCheckEnd(hierarchy: Map<*, *>): Any?
}
